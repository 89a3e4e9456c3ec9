// Stand-in for TeeChart for Android (com.steema.teechart), which Maven Central does not serve.
// A series keeps its points; creating one adds it to its chart, so its index is its creation order.
package com.steema.teechart.styles;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.steema.teechart.Chart;
import com.steema.teechart.IBaseChart;
import com.steema.teechart.drawing.Color;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public abstract class Series {
    private static final int[] PALETTE = {0xFFFF0000, 0xFF00FF00, 0xFFFFFF00, 0xFF0000FF, 0xFFFFFFFF, 0xFF808080,
            0xFFFF00FF, 0xFF008080, 0xFF000080, 0xFF800000, 0xFF00FF00, 0xFF808000};

    protected final Chart chart;
    /** Each point is {x, y} or, for candles and high-low bars, {x, y, more values...}. */
    protected final List<double[]> points = new ArrayList<double[]>();
    private boolean visible = true;
    private Color color;
    private final Marks marks = new Marks();

    protected Series(IBaseChart chart) {
        this.chart = (Chart) chart;
        color = new Color(PALETTE[this.chart.getSeriesList().size() % PALETTE.length]);
        this.chart.addSeries(this);
    }

    /** A new series of the given class on the chart; the third argument is not used. */
    public static Series createNewSeries(IBaseChart chart, Class type, Class unused)
            throws InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return (Series) type.getConstructor(IBaseChart.class).newInstance(chart);
    }

    public void clear() {
        points.clear();
        chart.invalidate();
    }

    public boolean getVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        chart.invalidate();
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
        chart.invalidate();
    }

    protected int addPoint(double... values) {
        points.add(values);
        chart.invalidate();
        return points.size() - 1;
    }

    public int add(double x, double y) {
        return addPoint(x, y);
    }

    /** The label is not drawn: the screen labels its axes itself. */
    public int add(double x, double y, String label) {
        return addPoint(x, y);
    }

    public int getCount() {
        return points.size();
    }

    public SeriesPoint getPoint(int index) {
        return new SeriesPoint(points.get(index));
    }

    public ValueList getYValues() {
        return new ValueList();
    }

    public Marks getMarks() {
        return marks;
    }

    protected float xPos(double x) {
        return chart.getAxes().getBottom().calcPosValue(x);
    }

    protected float yPos(double y) {
        return chart.getAxes().getLeft().calcPosValue(y);
    }

    /** Pixels between two neighbouring x values. */
    protected float xStep(Rect plot) {
        double range = chart.getAxes().getBottom().getMaximum() - chart.getAxes().getBottom().getMinimum();
        return range <= 0 ? plot.width() : (float) (plot.width() / range);
    }

    public abstract void draw(Canvas canvas, Rect plot);

    public class SeriesPoint {
        private final double[] values;

        SeriesPoint(double[] values) {
            this.values = values;
        }

        public double getX() {
            return values[0];
        }

        public double getY() {
            return values[1];
        }

        public void setX(double x) {
            values[0] = x;
            chart.invalidate();
        }

        public void setY(double y) {
            values[1] = y;
            chart.invalidate();
        }
    }

    /** The y values of the series. */
    public class ValueList {
        public double getMinimum() {
            double min = 0;
            for (int i = 0; i < points.size(); i++) {
                min = i == 0 ? points.get(i)[1] : Math.min(min, points.get(i)[1]);
            }
            return min;
        }
    }

    /** Value marks over the points: this stand-in draws none. */
    public static class Marks {
        private boolean visible;

        public void setVisible(boolean visible) {
            this.visible = visible;
        }
    }
}
