// Stand-in for TeeChart for Android (com.steema.teechart): the chart's left (values) and bottom (x) axes.
package com.steema.teechart.axis;

import com.steema.teechart.Chart;

public class Axes {
    private final Axis left, bottom;

    public Axes(Chart chart) {
        left = new Axis(chart, false);
        bottom = new Axis(chart, true);
    }

    public Axis getLeft() {
        return left;
    }

    public Axis getBottom() {
        return bottom;
    }
}
