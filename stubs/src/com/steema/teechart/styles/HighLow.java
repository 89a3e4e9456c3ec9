// Stand-in for TeeChart for Android (com.steema.teechart): a vertical bar from each low to its high.
package com.steema.teechart.styles;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.steema.teechart.IBaseChart;
import com.steema.teechart.drawing.ChartPen;

public class HighLow extends Series {
    private final ChartPen highPen = new ChartPen(null), lowPen = new ChartPen(null);

    public HighLow(IBaseChart chart) {
        super(chart);
    }

    /** The point's y is its high. */
    public int Add(double x, double high, double low) {
        return addPoint(x, high, low);
    }

    /** The line joining the highs. */
    public ChartPen getHighPen() {
        return highPen;
    }

    /** The line joining the lows. */
    public ChartPen getLowPen() {
        return lowPen;
    }

    @Override
    public void draw(Canvas canvas, Rect plot) {
        Paint paint = new Paint();
        paint.setColor(getColor().getRGB());
        paint.setStrokeWidth(2);
        for (int i = 0; i < points.size(); i++) {
            double[] p = points.get(i);
            canvas.drawLine(xPos(p[0]), yPos(p[1]), xPos(p[0]), yPos(p[2]), paint);
            if (i > 0 && highPen.getVisible()) {
                canvas.drawLine(xPos(points.get(i - 1)[0]), yPos(points.get(i - 1)[1]), xPos(p[0]), yPos(p[1]), paint);
            }
            if (i > 0 && lowPen.getVisible()) {
                canvas.drawLine(xPos(points.get(i - 1)[0]), yPos(points.get(i - 1)[2]), xPos(p[0]), yPos(p[2]), paint);
            }
        }
    }
}
