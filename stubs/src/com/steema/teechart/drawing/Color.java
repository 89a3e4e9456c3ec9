// Stand-in for TeeChart for Android (com.steema.teechart): a colour as one ARGB int.
package com.steema.teechart.drawing;

public class Color {
    public static final Color TRANSPARENT = new Color(0x00000000);
    public static final Color transparent = TRANSPARENT;
    public static final Color WHITE = new Color(0xFFFFFFFF);
    public static final Color BLACK = new Color(0xFF000000);
    public static final Color RED = new Color(0xFFFF0000);
    public static final Color GREEN = new Color(0xFF008000);

    private final int argb;

    public Color(int argb) {
        this.argb = argb;
    }

    public static Color fromArgb(int argb) {
        return new Color(argb);
    }

    /** "#RRGGBB" or "#AARRGGBB" to an ARGB int, as android.graphics.Color reads it. */
    public static int parseColor(String text) {
        return android.graphics.Color.parseColor(text);
    }

    public int getRGB() {
        return argb;
    }
}
