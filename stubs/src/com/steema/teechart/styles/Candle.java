// Stand-in for TeeChart for Android (com.steema.teechart): open-high-low-close candles, coloured by
// whether the close is above the open.
package com.steema.teechart.styles;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.steema.teechart.IBaseChart;
import com.steema.teechart.drawing.ChartPen;
import com.steema.teechart.drawing.Color;

public class Candle extends Series {
    /**
     * This pen is never used here: wick and body both take the up or down colour. TeeChart
     * outlines the candles with this pen.
     */
    private final ChartPen pen = new ChartPen(null);
    private Color upCloseColor = Color.WHITE, downCloseColor = Color.RED;
    private int candleWidth = 4;

    public Candle(IBaseChart chart) {
        super(chart);
    }

    /** The point's y is its close. */
    public int add(double x, double open, double high, double low, double close) {
        return addPoint(x, close, open, high, low);
    }

    public ChartPen getPen() {
        return pen;
    }

    public void setUpCloseColor(Color color) {
        upCloseColor = color;
    }

    public void setDownCloseColor(Color color) {
        downCloseColor = color;
    }

    /** Body width in pixels. */
    public void setCandleWidth(int width) {
        candleWidth = width;
    }

    @Override
    public void draw(Canvas canvas, Rect plot) {
        Paint paint = new Paint();
        for (double[] p : points) {
            double close = p[1], open = p[2], high = p[3], low = p[4];
            paint.setColor((close >= open ? upCloseColor : downCloseColor).getRGB());
            float x = xPos(p[0]);
            canvas.drawLine(x, yPos(high), x, yPos(low), paint);
            canvas.drawRect(x - candleWidth / 2f, yPos(Math.max(open, close)), x + candleWidth / 2f,
                    yPos(Math.min(open, close)) + 1, paint);
        }
    }
}
