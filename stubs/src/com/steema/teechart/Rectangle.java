// Stand-in for TeeChart for Android (com.steema.teechart): a rectangle in pixels.
package com.steema.teechart;

public class Rectangle {
    public int x, y, width, height;

    public Rectangle(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
