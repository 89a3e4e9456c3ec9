// Stand-in for TeeChart for Android (com.steema.teechart): how a line is stroked.
package com.steema.teechart.drawing;

public class ChartPen {
    private Color color;
    private int width = 1;
    private boolean visible = true;

    public ChartPen(Color color) {
        this.color = color;
    }

    /** Null until set: the owner's colour is used then. */
    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public boolean getVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
