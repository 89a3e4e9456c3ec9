// Stand-in for TeeChart for Android (com.steema.teechart): how an area is filled.
package com.steema.teechart.drawing;

public class ChartBrush {
    private Color color;

    public ChartBrush(Color color) {
        this.color = color;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }
}
