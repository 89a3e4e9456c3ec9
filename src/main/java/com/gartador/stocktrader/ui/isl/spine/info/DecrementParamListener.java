/*
 * Click handler that lowers one indicator parameter by one. It reads the parameter position from
 * the clicked view's tag and the current value from the controller's string list for this
 * indicator, then writes the new value to that list entry and to the shown text.
 */
package com.gartador.stocktrader.ui.isl.spine.info;

import android.view.View;
import android.widget.TextView;

import java.util.List;

final class DecrementParamListener implements View.OnClickListener {
	final TextView valueView;
	final int index;
	final SLChartingViewController controller;

	DecrementParamListener(final SLChartingViewController controller, int index, TextView valueView) {
		this.controller = controller;
		this.index = index;
		this.valueView = valueView;
	}

	@Override
	public final void onClick(View view) {
		// The tag holds the zero-based parameter position as text.
		int paramIndex = Integer.valueOf(view.getTag().toString()).intValue();
		int value = Integer.valueOf((String) ((List) this.controller.indicatorParamValues.get(Integer.valueOf(this.index)))
				.get(paramIndex)).intValue();
		// Values drop only while above 2, so 2 is the floor: 3 becomes 2, but a click at 2 changes
		// nothing.
		if (value > 2) {
			this.valueView.setText(String.valueOf(value - 1));
			((List) this.controller.indicatorParamValues.get(Integer.valueOf(this.index))).set(paramIndex,
					String.valueOf(value - 1));
		}
	}
}
