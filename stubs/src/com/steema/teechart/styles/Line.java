// Stand-in for TeeChart for Android (com.steema.teechart): a line through the points.
package com.steema.teechart.styles;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.steema.teechart.IBaseChart;
import com.steema.teechart.drawing.ChartBrush;
import com.steema.teechart.drawing.ChartPen;
import com.steema.teechart.drawing.Color;

public class Line extends Series {
    private final ChartPen linePen = new ChartPen(null);
    /** The line's brush colour is the series colour. */
    private final ChartBrush brush = new ChartBrush(null) {
        @Override
        public void setColor(Color c) {
            Line.this.setColor(c);
        }

        @Override
        public Color getColor() {
            return Line.this.getColor();
        }
    };

    public Line(IBaseChart chart) {
        super(chart);
    }

    public ChartPen getLinePen() {
        return linePen;
    }

    public ChartBrush getBrush() {
        return brush;
    }

    @Override
    public void draw(Canvas canvas, Rect plot) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(linePen.getWidth());
        paint.setColor((linePen.getColor() != null ? linePen.getColor() : getColor()).getRGB());
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            float x = xPos(points.get(i)[0]), y = yPos(points.get(i)[1]);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, paint);
    }
}
