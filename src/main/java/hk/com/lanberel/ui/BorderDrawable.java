/*
 * Draws a solid rectangle over the drawable's bounds, then paints up to four border strips along
 * its edges, each strokeWidth thick and selected by setEdges. Fill and border colours start as
 * opaque white and a mid grey, and setFillColor and setStrokeColor can replace them. The edge
 * flags all start true, so an instance that is never configured draws a full frame.
 */
package hk.com.lanberel.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import hk.com.lanberel.quote.UiUtils;

public final class BorderDrawable extends Drawable {
    /**
     * Border thickness in pixels, read once from the screen density when the class is loaded; a
     * density of 2.0 gives 2-pixel borders on every instance.
     */
    private static final float strokeWidth = UiUtils.getInstance().getDensity();
    private final Paint fillPaint;
    private final Paint strokePaint;
    private boolean showTop = true;
    private boolean showBottom = true;
    private boolean showLeft = true;
    private boolean showRight = true;

    public BorderDrawable() {
        super();
        fillPaint = new Paint();
        fillPaint.setARGB(255, 255, 255, 255);
        fillPaint.setStrokeWidth(2);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint = new Paint();
        strokePaint.setARGB(255, 170, 170, 170);

        // Borders are drawn as filled rectangles, not stroked lines, so their thickness comes from
        // the coordinates in draw, not from the paint's stroke width.
        strokePaint.setStyle(Paint.Style.FILL);

    }

    /**
     * Alpha requests are ignored, so fading this drawable does not change what draw paints.
     */
    @Override
    public void setAlpha(int alpha) {
        // do nothing
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // do nothing
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    /**
     * Copies the four channels of a packed colour int into the border paint; the new colour shows
     * on the next draw.
     */
    public void setStrokeColor(int strokeColor) {
        strokePaint.setARGB(Color.alpha(strokeColor), Color.red(strokeColor),
                Color.green(strokeColor), Color.blue(strokeColor));
    }

    public void setFillColor(int fillColor) {
        fillPaint.setARGB(Color.alpha(fillColor), Color.red(fillColor),
                Color.green(fillColor), Color.blue(fillColor));
    }

    public void setEdges(boolean top, boolean bottom, boolean left,
            boolean right) {
        showTop = top;
        showBottom = bottom;
        showLeft = left;
        showRight = right;
    }

    @Override
    public final void draw(Canvas canvas) {
        // The fill is drawn first and the borders after it, so the borders cover the background.
        // Adjacent strips overlap at the corners: with bounds 0 to 100 wide and strokeWidth 2, the
        // left strip covers x 0 to 2 and the top strip covers y 0 to 2 across the full width.
        Rect bounds = getBounds();
        // fill background
        canvas.drawRect(bounds.left, bounds.top, bounds.right, bounds.bottom,
                fillPaint);
        // draw borders

        if (showLeft) {
            canvas.drawRect(bounds.left, bounds.top, bounds.left + strokeWidth,
                    bounds.bottom, strokePaint);
        }
        if (showTop) {
            canvas.drawRect(bounds.left, bounds.top, bounds.right, bounds.top
                    + strokeWidth, strokePaint);
        }
        if (showRight) {
            canvas.drawRect(bounds.right - strokeWidth, bounds.top,
                    bounds.right, bounds.bottom, strokePaint);
        }
        if (showBottom) {
            canvas.drawRect(bounds.left, bounds.bottom - strokeWidth,
                    bounds.right, bounds.bottom, strokePaint);
        }
    }
}
