// Stand-in for the ZBar Android SDK (net.sourceforge.zbar, not served on Maven Central; decoding is
// done by zxing): the scanner configuration constants the app sets.
package net.sourceforge.zbar;

public class Config {
    public static final int X_DENSITY = 0x100;
    public static final int Y_DENSITY = 0x101;
}
