// Stand-in for TeeChart for Android (com.steema.teechart): text size in pixels and colour.
package com.steema.teechart.drawing;

public class ChartFont {
    private int size = 12;
    private Color color = Color.BLACK;

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }
}
