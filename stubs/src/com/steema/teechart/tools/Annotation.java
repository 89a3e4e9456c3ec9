// Stand-in for TeeChart for Android (com.steema.teechart): a text box drawn at a pixel position on
// the chart while active. Its size is known once it has been drawn, and reads 0 before that.
package com.steema.teechart.tools;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.steema.teechart.Chart;
import com.steema.teechart.IBaseChart;
import com.steema.teechart.drawing.ChartBrush;
import com.steema.teechart.drawing.ChartFont;
import com.steema.teechart.drawing.Color;

public class Annotation {
    private static final int PADDING = 4;

    private final Chart chart;
    private final Shape shape = new Shape();
    private String text = "";
    private int left, top, width, height;
    private boolean active = true;

    public Annotation(IBaseChart chart) {
        this.chart = (Chart) chart;
        this.chart.addTool(this);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        chart.invalidate();
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
        chart.invalidate();
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
        chart.invalidate();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setActive(boolean active) {
        this.active = active;
        chart.invalidate();
    }

    public Shape getShape() {
        return shape;
    }

    public void draw(Canvas canvas) {
        if (!active || text.length() == 0) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(shape.font.getSize());
        width = (int) paint.measureText(text) + 2 * PADDING;
        height = shape.font.getSize() + 2 * PADDING;
        if (!shape.transparent) {
            Paint fill = new Paint();
            fill.setColor(shape.brush.getColor().getRGB());
            canvas.drawRect(left, top, left + width, top + height, fill);
        }
        paint.setColor(shape.font.getColor().getRGB());
        canvas.drawText(text, left + PADDING, top + PADDING + shape.font.getSize() * 0.8f, paint);
    }

    public static class Shape {
        /**
         * The custom position flag is stored but never read, so draw always places the box at left
         * and top. TeeChart uses those coordinates only when custom position is on.
         */
        private boolean customPosition, transparent;
        private final ChartFont font = new ChartFont();
        private final ChartBrush brush = new ChartBrush(Color.WHITE);

        public void setCustomPosition(boolean customPosition) {
            this.customPosition = customPosition;
        }

        public void setTransparent(boolean transparent) {
            this.transparent = transparent;
        }

        public ChartFont getFont() {
            return font;
        }

        public ChartBrush getBrush() {
            return brush;
        }
    }
}
