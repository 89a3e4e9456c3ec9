// Stand-in for TeeChart for Android (com.steema.teechart): an axis that converts between values and
// pixels inside the chart's plot rectangle. Automatic axes span the data of the visible series.
package com.steema.teechart.axis;

import android.graphics.Rect;

import com.steema.teechart.Chart;
import com.steema.teechart.drawing.ChartPen;
import com.steema.teechart.drawing.Color;
import com.steema.teechart.styles.Series;

import java.util.ArrayList;
import java.util.List;

public class Axis {
    private final Chart chart;
    private final boolean horizontal;
    private boolean automatic = true, visible = true;
    private double minimum, maximum;
    private final ChartPen axisPen = new ChartPen(Color.BLACK);
    private final Labels labels = new Labels();

    Axis(Chart chart, boolean horizontal) {
        this.chart = chart;
        this.horizontal = horizontal;
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    public void setAutomatic(boolean automatic) {
        this.automatic = automatic;
    }

    public boolean getVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        chart.invalidate();
    }

    public void setMinMax(double min, double max) {
        automatic = false;
        minimum = min;
        maximum = max;
        chart.invalidate();
    }

    public void setMinimum(double min) {
        setMinMax(min, getMaximum());
    }

    public void setMaximum(double max) {
        setMinMax(getMinimum(), max);
    }

    public double getMinimum() {
        return automatic ? dataLimit(true) : minimum;
    }

    public double getMaximum() {
        return automatic ? dataLimit(false) : maximum;
    }

    /** The smallest x value of the chart's series. */
    public double getMinXValue() {
        double min = Double.NaN;
        for (Series s : chart.getSeriesList()) {
            for (int i = 0; i < s.getCount(); i++) {
                double x = s.getPoint(i).getX();
                min = Double.isNaN(min) ? x : Math.min(min, x);
            }
        }
        return Double.isNaN(min) ? 0 : min;
    }

    private double dataLimit(boolean lowest) {
        double result = Double.NaN;
        for (Series s : chart.getSeriesList()) {
            if (!s.getVisible()) {
                continue;
            }
            for (int i = 0; i < s.getCount(); i++) {
                double v = horizontal ? s.getPoint(i).getX() : s.getPoint(i).getY();
                result = Double.isNaN(result) ? v : (lowest ? Math.min(result, v) : Math.max(result, v));
            }
        }
        return Double.isNaN(result) ? 0 : result;
    }

    private double range() {
        double r = getMaximum() - getMinimum();
        return r == 0 ? 1 : r;
    }

    public int calcPosValue(double value) {
        Rect p = chart.getChartRect();
        if (horizontal) {
            return (int) Math.round(p.left + (value - getMinimum()) / range() * p.width());
        }
        return (int) Math.round(p.bottom - (value - getMinimum()) / range() * p.height());
    }

    public int calcXPosValue(double value) {
        return calcPosValue(value);
    }

    public int calcYPosValue(double value) {
        return calcPosValue(value);
    }

    /** The value at a pixel position. */
    public double internalCalcPosPoint(int pixel) {
        Rect p = chart.getChartRect();
        if (horizontal) {
            return getMinimum() + (pixel - p.left) * range() / Math.max(1, p.width());
        }
        return getMinimum() + (p.bottom - pixel) * range() / Math.max(1, p.height());
    }

    public ChartPen getAxisPen() {
        return axisPen;
    }

    public Labels getLabels() {
        return labels;
    }

    public class Labels {
        private int customSize;
        private final Items items = new Items();

        public int getCustomSize() {
            return customSize;
        }

        /** Width (left axis) or height (bottom axis) kept for the labels, in pixels. */
        public void setCustomSize(int customSize) {
            this.customSize = customSize;
            chart.invalidate();
        }

        public Items getItems() {
            return items;
        }
    }

    /**
     * Only the items added here are drawn as labels, so an axis with none shows no labels, whereas
     * TeeChart generates automatic labels at a computed increment.
     */
    public class Items {
        private final List<AxisLabelItem> list = new ArrayList<AxisLabelItem>();

        public void clear() {
            list.clear();
            chart.invalidate();
        }

        public AxisLabelItem add(double value, String text) {
            AxisLabelItem item = new AxisLabelItem(value, text);
            list.add(item);
            chart.invalidate();
            return item;
        }

        public int size() {
            return list.size();
        }

        public AxisLabelItem get(int index) {
            return list.get(index);
        }
    }
}
