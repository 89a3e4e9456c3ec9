// Stand-in for TeeChart for Android (com.steema.teechart): the area under a line, filled with a
// colour or a vertical gradient down to the bottom of the plot.
package com.steema.teechart.styles;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;

import com.steema.teechart.IBaseChart;
import com.steema.teechart.drawing.ChartPen;
import com.steema.teechart.drawing.Gradient;

public class Area extends Series {
    private final ChartPen linePen = new ChartPen(null);
    /**
     * Never drawn in this stub. TeeChart draws these vertical lines under the points when the pen
     * is visible.
     */
    private final ChartPen areaLines = new ChartPen(null);
    private final Gradient gradient = new Gradient();
    private int transparency;

    public Area(IBaseChart chart) {
        super(chart);
    }

    public ChartPen getLinePen() {
        return linePen;
    }

    /** The vertical lines under each point. */
    public ChartPen getAreaLines() {
        return areaLines;
    }

    public Gradient getGradient() {
        return gradient;
    }

    /** 0 opaque to 100 invisible. */
    public void setTransparency(int percent) {
        transparency = percent;
    }

    @Override
    public void draw(Canvas canvas, Rect plot) {
        Path line = new Path(), fill = new Path();
        for (int i = 0; i < points.size(); i++) {
            float x = xPos(points.get(i)[0]), y = yPos(points.get(i)[1]);
            if (i == 0) {
                line.moveTo(x, y);
                fill.moveTo(x, plot.bottom);
            }
            line.lineTo(x, y);
            fill.lineTo(x, y);
            if (i == points.size() - 1) {
                fill.lineTo(x, plot.bottom);
            }
        }
        fill.close();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (gradient.getVisible()) {
            paint.setShader(new LinearGradient(0, plot.top, 0, plot.bottom, gradient.getStartColor().getRGB(),
                    gradient.getEndColor().getRGB(), Shader.TileMode.CLAMP));
        } else {
            paint.setColor(getColor().getRGB());
        }
        paint.setAlpha(255 * (100 - transparency) / 100);
        canvas.drawPath(fill, paint);
        // The outline is stroked even after the line pen has been hidden with setVisible(false),
        // unlike TeeChart, which leaves it out.
        Paint pen = new Paint(Paint.ANTI_ALIAS_FLAG);
        pen.setStyle(Paint.Style.STROKE);
        pen.setStrokeWidth(linePen.getWidth());
        pen.setColor((linePen.getColor() != null ? linePen.getColor() : getColor()).getRGB());
        canvas.drawPath(line, pen);
    }
}
