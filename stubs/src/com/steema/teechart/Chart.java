// Stand-in for TeeChart for Android (com.steema.teechart), which Maven Central does not serve.
// The chart behind a TChart view: its series (index = order of creation), axes, panel, back wall
// and annotation tools, and a plain drawing of all of them on a Canvas.
package com.steema.teechart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.steema.teechart.axis.Axes;
import com.steema.teechart.axis.Axis;
import com.steema.teechart.axis.AxisLabelItem;
import com.steema.teechart.drawing.Color;
import com.steema.teechart.drawing.Gradient;
import com.steema.teechart.styles.Series;
import com.steema.teechart.tools.Annotation;

import java.util.ArrayList;
import java.util.List;

/**
 * This stub draws only the left and bottom axes, the panel, the back wall, the series and the
 * annotation tools; TeeChart also draws top and right axes and, by default, a 3D view.
 */
public class Chart implements IBaseChart {
    /** Pixels kept under the plot for the bottom axis labels while that axis is visible. */
    private static final int BOTTOM_LABELS_HEIGHT = 28;

    private final View view;
    private final List<Series> series = new ArrayList<Series>();
    private final List<Annotation> tools = new ArrayList<Annotation>();
    private final Axes axes = new Axes(this);
    private final Panel panel = new Panel();
    private final Walls walls = new Walls();
    private final Aspect aspect = new Aspect();
    private final TextShape legend = new TextShape(), header = new TextShape();
    private final Zoom zoom = new Zoom(this);
    private final Panning panning = new Panning();

    Chart(View view) {
        this.view = view;
    }

    public void invalidate() {
        view.postInvalidate();
    }

    /** Adds the series unless it is in the chart already. */
    public void addSeries(Series s) {
        if (!series.contains(s)) {
            series.add(s);
            invalidate();
        }
    }

    public void addTool(Annotation a) {
        tools.add(a);
    }

    public List<Series> getSeriesList() {
        return series;
    }

    public Axes getAxes() {
        return axes;
    }

    public Panel getPanel() {
        return panel;
    }

    public Walls getWalls() {
        return walls;
    }

    public Aspect getAspect() {
        return aspect;
    }

    public TextShape getLegend() {
        return legend;
    }

    public TextShape getHeader() {
        return header;
    }

    public Zoom getZoom() {
        return zoom;
    }

    public Panning getPanning() {
        return panning;
    }

    /** The plot area in pixels: the view less the margins (percent) and the label room. */
    public Rect getChartRect() {
        int w = view.getWidth(), h = view.getHeight();
        int left = w * panel.marginLeft / 100 + axes.getLeft().getLabels().getCustomSize();
        int top = h * panel.marginTop / 100;
        int right = w - w * panel.marginRight / 100;
        int bottom = h - h * panel.marginBottom / 100 - (axes.getBottom().getVisible() ? BOTTOM_LABELS_HEIGHT : 0);
        return new Rect(left, top, Math.max(left, right), Math.max(top, bottom));
    }

    public void draw(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (panel.color.getRGB() >>> 24 != 0) {
            paint.setColor(panel.color.getRGB());
            canvas.drawRect(0, 0, view.getWidth(), view.getHeight(), paint);
        }
        Rect plot = getChartRect();
        if (walls.back.color.getRGB() >>> 24 != 0) {
            paint.setColor(walls.back.color.getRGB());
            canvas.drawRect(plot, paint);
        }
        canvas.save();
        canvas.clipRect(plot);
        for (Series s : series) {
            if (s.getVisible() && s.getCount() > 0) {
                s.draw(canvas, plot);
            }
        }
        canvas.restore();
        drawAxis(canvas, axes.getLeft(), plot);
        drawAxis(canvas, axes.getBottom(), plot);
        for (Annotation a : tools) {
            a.draw(canvas);
        }
    }

    private void drawAxis(Canvas canvas, Axis axis, Rect plot) {
        if (!axis.getVisible()) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(axis.getAxisPen().getColor().getRGB());
        if (axis.isHorizontal()) {
            canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
        } else {
            canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
        }
        for (int i = 0; i < axis.getLabels().getItems().size(); i++) {
            AxisLabelItem item = axis.getLabels().getItems().get(i);
            int pos = axis.calcPosValue(item.getValue());
            paint.setColor(item.getFont().getColor().getRGB());
            paint.setTextSize(item.getFont().getSize());
            if (axis.isHorizontal()) {
                if (pos < plot.left || pos > plot.right) {
                    continue;
                }
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(item.getText(), pos, plot.bottom + item.getFont().getSize(), paint);
            } else {
                if (pos < plot.top || pos > plot.bottom) {
                    continue;
                }
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(item.getText(), plot.left - 4, pos + item.getFont().getSize() / 3, paint);
            }
        }
    }

    public static class Panel {
        private int marginLeft = 3, marginTop = 3, marginRight = 3, marginBottom = 3;
        private Color color = Color.WHITE;
        /**
         * The gradient and bevel are kept but never read by draw, which fills the panel with its
         * plain color only, while TeeChart paints both.
         */
        private final Gradient gradient = new Gradient();
        private final Bevel bevel = new Bevel();

        /**
         * The argument is ignored here, so the panel keeps square corners, whereas TeeChart rounds
         * the border by the given amount.
         */
        public void setBorderRound(int round) {
        }

        public void setMarginBottom(int percent) {
            marginBottom = percent;
        }

        public void setMarginRight(int percent) {
            marginRight = percent;
        }

        public void setMarginTop(int percent) {
            marginTop = percent;
        }

        /** The panel has no background image in this stand-in. */
        public void backImageClear() {
        }

        public Gradient getGradient() {
            return gradient;
        }

        public void setColor(Color color) {
            this.color = color;
        }

        public Bevel getBevel() {
            return bevel;
        }
    }

    public static class Bevel {
        private BevelStyle outer = BevelStyle.NONE;

        public void setOuter(BevelStyle outer) {
            this.outer = outer;
        }
    }

    public static class Walls {
        private final Wall back = new Wall();

        public Wall getBack() {
            return back;
        }
    }

    public static class Wall {
        private Color color = Color.WHITE;
        private final Gradient gradient = new Gradient();

        public Gradient getGradient() {
            return gradient;
        }

        public void setColor(Color color) {
            this.color = color;
        }
    }

    public static class Aspect {
        /**
         * Stored but never read: drawing here is always flat, while TeeChart draws in 3D unless
         * this is set to false.
         */
        private boolean view3D = true;

        public void setView3D(boolean view3D) {
            this.view3D = view3D;
        }
    }

    /** Legend and header: this stand-in draws neither. */
    public static class TextShape {
        private boolean visible = true;

        public void setVisible(boolean visible) {
            this.visible = visible;
        }
    }

    /**
     * These settings are only stored; the view here handles no touch, so the user cannot pan the
     * chart as TeeChart allows.
     */
    public static class Panning {
        private ScrollMode allow = ScrollMode.NONE;
        private boolean active;

        public void setAllow(ScrollMode allow) {
            this.allow = allow;
        }

        public void setActive(boolean active) {
            this.active = active;
        }
    }
}
