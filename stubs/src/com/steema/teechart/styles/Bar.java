// Stand-in for TeeChart for Android (com.steema.teechart): vertical bars from 0 (or the nearest
// axis end) to each value.
package com.steema.teechart.styles;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.steema.teechart.IBaseChart;
import com.steema.teechart.drawing.ChartPen;

public class Bar extends Series {
    private final ChartPen pen = new ChartPen(null);
    private int barWidthPercent = 70;

    public Bar(IBaseChart chart) {
        super(chart);
    }

    public ChartPen getPen() {
        return pen;
    }

    /** Bar width as a percentage of the space between two neighbouring x values. */
    public void setBarWidthPercent(int percent) {
        barWidthPercent = percent;
    }

    @Override
    public void draw(Canvas canvas, Rect plot) {
        Paint paint = new Paint();
        paint.setColor(getColor().getRGB());
        double min = chart.getAxes().getLeft().getMinimum(), max = chart.getAxes().getLeft().getMaximum();
        float base = yPos(Math.max(min, Math.min(max, 0)));
        float half = Math.max(1, xStep(plot) * barWidthPercent / 200f);
        for (double[] p : points) {
            float x = xPos(p[0]), y = yPos(p[1]);
            canvas.drawRect(x - half, Math.min(y, base), x + half, Math.max(y, base), paint);
        }
    }
}
