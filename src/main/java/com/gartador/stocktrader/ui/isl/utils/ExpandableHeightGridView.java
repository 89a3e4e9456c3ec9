/*
 * GridView that, after setExpanded(true), measures itself to the full height its rows need instead
 * of the height its parent offers. That height is then written into its layout params.
 */
package com.gartador.stocktrader.ui.isl.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ExpandableHeightGridView extends GridView {
	boolean expanded = false;

	public ExpandableHeightGridView(Context context) {
		super(context);
	}

	public ExpandableHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (isExpanded()) {
			// Integer.MIN_VALUE is the AT_MOST mode, so with this large bound the grid reports the
			// height all its rows need.
			super.onMeasure(widthMeasureSpec,
					MeasureSpec.makeMeasureSpec(16777215, Integer.MIN_VALUE));
			// Copying the measured height into the layout params keeps that height in later layout
			// passes.
			getLayoutParams().height = this.getMeasuredHeight();
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
	
}
