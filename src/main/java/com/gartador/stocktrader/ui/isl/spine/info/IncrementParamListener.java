/*
 * Click handler that raises one indicator parameter by one, up to that parameter's maximum. The
 * parameter position comes from the clicked view's tag, and the current value comes from the
 * controller's string list for this indicator. Both that list entry and the shown text get the new
 * value.
 */
package com.gartador.stocktrader.ui.isl.spine.info;

import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

final class IncrementParamListener implements View.OnClickListener {
	final TextView valueView;
	final int index;
	final HashMap maxValues;
	final SLChartingViewController controller;

	IncrementParamListener(final SLChartingViewController controller, int index,
			HashMap maxValues, TextView valueView) {
		this.controller = controller;
		this.index = index;
		this.maxValues = maxValues;
		this.valueView = valueView;
	}

	@Override
	public final void onClick(View view) {
		// The tag holds the zero-based parameter position as text.
		int paramIndex = Integer.valueOf(view.getTag().toString()).intValue();
		int value = Integer.valueOf((String) ((List) this.controller.indicatorParamValues.get(Integer.valueOf(this.index)))
				.get(paramIndex)).intValue();
		// The cap is read from maxValues under the key "<paramIndex + 1> max", because tag
		// positions start at 0 while keys count from 1. For example, tag 0 with a "1 max" of 50
		// lets 49 rise to 50 and then stops.
		if (value < Integer
				.valueOf(this.maxValues.get(String.valueOf(paramIndex + 1) + " max").toString()).intValue()) {
			this.valueView.setText(String.valueOf(value + 1));
			((List) this.controller.indicatorParamValues.get(Integer.valueOf(this.index))).set(paramIndex,
					String.valueOf(value + 1));
		}
	}
}
