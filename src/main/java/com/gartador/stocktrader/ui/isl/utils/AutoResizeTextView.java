/*
 * TextView that, once setAdjustSizeToFitWidth(true) is called, shrinks its text at layout time so
 * the wrapped text fits the view. Text, size and limit changes set needsRedraw, and onLayout fits
 * only when the bounds changed or that flag is set. Fitting starts from the last size callers set,
 * capped by maxTextSize, and steps down 2 px at a time to minTextSize. It then keeps shrinking
 * while the last line of the current layout is still ellipsized. The stored line spacing is passed
 * to the measuring layout so the measurement matches the drawing.
 */
package com.gartador.stocktrader.ui.isl.utils;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class AutoResizeTextView extends TextView {
	/**
	 * Off by default, so no fitting happens until it is turned on.
	 */
	private boolean adjustToFitWidth = false;
	/**
	 * Zero or less means there is no cap below originalTextSize.
	 */
	private float maxTextSize = 0.0F;
	private float minTextSize;
	/**
	 * Size in pixels that fitting starts from. Every text-size setter refreshes it, including the
	 * ones onLayout itself calls.
	 */
	private float originalTextSize;
	private OnResizeListener onResizeListener;
	private boolean needsRedraw = false;
	private float lineSpacingMultiplier = 1.0F;
	private float lineSpacingAdd = 0.0F;

	public AutoResizeTextView(Context context) {
		this(context, null);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// In edit mode the sizes are not read, which leaves originalTextSize at 0; onLayout treats
		// that as nothing to fit.
		if (!isInEditMode()) {
			this.originalTextSize = getTextSize();
			// The default floor is 10 dp in pixels, for example 20 px at density 2.
			this.minTextSize = 10.0F * context.getResources().getDisplayMetrics().density;
		}
	}

	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		this.needsRedraw = true;
		requestLayout();
		invalidate();
	}

	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		if ((width != oldWidth) || (height != oldHeight)) {
			this.needsRedraw = true;
		}
	}

	public void setOnResizeListener(OnResizeListener listener) {
		this.onResizeListener = listener;
	}

	public void setTextSize(float size) {
		super.setTextSize(size);
		this.originalTextSize = getTextSize();
	}

	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		this.originalTextSize = getTextSize();
	}

	public void setTextAppearance(Context context, int resId) {
		super.setTextAppearance(context, resId);
		this.originalTextSize = getTextSize();
	}

	public void setLineSpacing(float add, float multiplier) {
		super.setLineSpacing(add, multiplier);
		// Cached because the measuring StaticLayout must use the same spacing the view draws with.
		this.lineSpacingMultiplier = multiplier;
		this.lineSpacingAdd = add;
	}

	public void setMaxTextSize(float maxTextSize) {
		this.maxTextSize = maxTextSize;
		this.needsRedraw = true;
		requestLayout();
		invalidate();
	}

	public float getMaxTextSize() {
		return this.maxTextSize;
	}

	public void setMinTextSize(float minTextSize) {
		this.minTextSize = minTextSize;
		this.needsRedraw = true;
		requestLayout();
		invalidate();
	}

	public float getMinTextSize() {
		return this.minTextSize;
	}

	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (this.adjustToFitWidth && (changed || this.needsRedraw)) {
			// Text area inside the compound padding, measured from the new bounds rather than from
			// the current measured size.
			int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
			int height = bottom - top - getCompoundPaddingBottom() - getCompoundPaddingTop();
			CharSequence text = getText();
			if ((text != null) && (text.length() != 0) && (height > 0) && (width > 0)
					&& (this.originalTextSize != 0.0F)) {
				TextPaint textPaint = getPaint();
				textPaint.getTextSize();
				float targetSize;
				// For example, an originalTextSize of 40 with a maxTextSize of 30 starts at 30.
				if (this.maxTextSize > 0.0F)
					targetSize = Math.min(this.originalTextSize, this.maxTextSize);
				else
					targetSize = this.originalTextSize;
				// shrink until the text fits into 90% of the available height
				for (;;) {
					TextPaint measurePaint = new TextPaint(textPaint);
					measurePaint.setTextSize(targetSize);
					StaticLayout staticLayout = new StaticLayout(text, measurePaint, width,
							Layout.Alignment.ALIGN_NORMAL, this.lineSpacingMultiplier, this.lineSpacingAdd, true);
					double layoutHeight = staticLayout.getHeight();
					// The text fits when the layout height is at most 90% of the space. With a
					// height of 100, a 95 px layout at 30 moves to 28, then 26, until it fits or
					// reaches the floor.
					if ((layoutHeight <= height * 0.9) || (targetSize <= this.minTextSize))
						break;
					// Math.max stops the last step from going below minTextSize.
					targetSize = Math.max(targetSize - 2.0F, this.minTextSize);
				}
				Layout layout = getLayout();
				apply: {
					if (layout != null) {
						int lineCount;
						// Looks at the view's own layout; while its last line is still ellipsized,
						// the size drops 2 px more.
						while (layout != null && (lineCount = layout.getLineCount()) > 0
								&& layout.getEllipsisCount(lineCount - 1) > 0) {
							targetSize -= 2.0F;
							if (targetSize < this.minTextSize) {
								// Below the floor, this exits without applying the size or
								// clearing needsRedraw, so the next layout pass tries again.
								break apply;
							}
							setTextSize(0, targetSize);
							// setTextSize drops the layout; measuring at the same bounds builds the new one
							measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
									MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
							layout = getLayout();
						}
					}
					// Unit 0 is pixels. Through the override above, this call also stores
					// targetSize as originalTextSize.
					setTextSize(0, targetSize);
					setLineSpacing(this.lineSpacingAdd, this.lineSpacingMultiplier);
					this.needsRedraw = false;
				}
			}
		}
		// Runs in every case so the normal layout still happens whether or not a fit took place.
		super.onLayout(changed, left, top, right, bottom);
	}

	public void setAdjustSizeToFitWidth(boolean value) {
		this.adjustToFitWidth = value;
	}

	public static abstract interface OnResizeListener {
	}
}
