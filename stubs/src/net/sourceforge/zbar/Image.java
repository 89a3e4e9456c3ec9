// Stand-in for the ZBar Android SDK (net.sourceforge.zbar): an image to scan. Only the "Y800"
// format (8-bit greyscale, one byte per pixel, row by row) is read; an NV21 camera frame starts
// with exactly such a plane.
package net.sourceforge.zbar;

public class Image {

    final int width;
    final int height;
    final String format;
    byte[] data;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
