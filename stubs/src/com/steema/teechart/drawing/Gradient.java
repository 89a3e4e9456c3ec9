// Stand-in for TeeChart for Android (com.steema.teechart): a two-colour fill, start colour at the top.
package com.steema.teechart.drawing;

public class Gradient {
    private boolean visible;
    private GradientDirection direction = GradientDirection.VERTICAL;
    private Color startColor = Color.WHITE, endColor = Color.BLACK;

    public boolean getVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setDirection(GradientDirection direction) {
        this.direction = direction;
    }

    public Color getStartColor() {
        return startColor;
    }

    public void setStartColor(Color startColor) {
        this.startColor = startColor;
    }

    public Color getEndColor() {
        return endColor;
    }

    public void setEndColor(Color endColor) {
        this.endColor = endColor;
    }
}
