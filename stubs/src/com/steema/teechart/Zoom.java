// Stand-in for TeeChart for Android (com.steema.teechart): zooming sets the axes to a pixel rectangle.
package com.steema.teechart;

import com.steema.teechart.axis.Axis;

public class Zoom {
    public enum ZoomStyle { INCHART }

    private final Chart chart;
    private ZoomStyle zoomStyle = ZoomStyle.INCHART;

    Zoom(Chart chart) {
        this.chart = chart;
    }

    public void setZoomStyle(ZoomStyle zoomStyle) {
        this.zoomStyle = zoomStyle;
    }

    /** The bottom axis then spans the rectangle's width, the left axis its height. */
    public void zoomRect(Rectangle r) {
        if (r.width <= 0 || r.height <= 0) {
            return;
        }
        Axis bottom = chart.getAxes().getBottom();
        Axis left = chart.getAxes().getLeft();
        double x0 = bottom.internalCalcPosPoint(r.x), x1 = bottom.internalCalcPosPoint(r.x + r.width);
        double y0 = left.internalCalcPosPoint(r.y + r.height), y1 = left.internalCalcPosPoint(r.y);
        bottom.setMinMax(x0, x1);
        left.setMinMax(y0, y1);
    }
}
