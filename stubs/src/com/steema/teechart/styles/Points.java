// Stand-in for TeeChart for Android (com.steema.teechart): a marker at each point.
package com.steema.teechart.styles;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.steema.teechart.IBaseChart;
import com.steema.teechart.drawing.ChartBrush;
import com.steema.teechart.drawing.Color;

public class Points extends Series {
    private final Pointer pointer = new Pointer();

    public Points(IBaseChart chart) {
        super(chart);
    }

    public Pointer getPointer() {
        return pointer;
    }

    @Override
    public void draw(Canvas canvas, Rect plot) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(pointer.brush.getColor().getRGB());
        for (double[] p : points) {
            float x = xPos(p[0]), y = yPos(p[1]);
            if (pointer.style == PointerStyle.CIRCLE) {
                // A circle uses only the horizontal size here. TeeChart draws an ellipse from both
                // sizes.
                canvas.drawCircle(x, y, pointer.horizSize, paint);
            } else {
                canvas.drawRect(x - pointer.horizSize, y - pointer.vertSize, x + pointer.horizSize, y + pointer.vertSize, paint);
            }
        }
    }

    public static class Pointer {
        private PointerStyle style = PointerStyle.RECTANGLE;
        private final ChartBrush brush = new ChartBrush(Color.RED);
        private int horizSize = 4, vertSize = 4;

        public void setStyle(PointerStyle style) {
            this.style = style;
        }

        public ChartBrush getBrush() {
            return brush;
        }

        /** Half widths in pixels. */
        public void setHorizSize(int size) {
            horizSize = size;
        }

        public void setVertSize(int size) {
            vertSize = size;
        }
    }
}
