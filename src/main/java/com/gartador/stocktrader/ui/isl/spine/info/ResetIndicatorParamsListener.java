/*
 * Restores the selected indicator's parameters to their configured current values. It drops the
 * edited list, rebuilds one from the indicator model's "max" and "current" entries, stores it
 * under the same group index and redraws the parameter panel.
 */
package com.gartador.stocktrader.ui.isl.spine.info;

import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ResetIndicatorParamsListener implements View.OnClickListener {
	final SLChartingViewController controller;

	ResetIndicatorParamsListener(final SLChartingViewController controller) {
		this.controller = controller;
	}

	@Override
	public final void onClick(View v) {
		controller.indicatorParamValues.remove(Integer.valueOf(controller.selectedGroupIndex));
		// indicatorParams is read by position, using the selected group index.
		Map indicatorMap = (Map) controller.indicatorModel.indicatorParams
				.get(Integer.valueOf(controller.selectedGroupIndex).intValue());
		List paramsList = new ArrayList();
		// Keys are numbered 1 to 3, and a parameter whose max is 0 is skipped. Maxima of 20, 0 and
		// 5 therefore give two entries, taken from "1 current" and "3 current" in that order.
		for (int index = 1; index <= 3; index++) {
			// Every numbered max key must be present, or calling toString on the missing value
			// throws.
			final Object object = indicatorMap.get(String.valueOf(index) + " max");
			final int maxVal = Integer.valueOf(object.toString()).intValue();
			if (maxVal != 0) {
				final Object current = indicatorMap.get(String.valueOf(index) + " current");
				paramsList.add(current.toString());
			}
		}
		controller.indicatorParamValues.put(Integer.valueOf(controller.selectedGroupIndex), paramsList);
		// Redraws the panel from the list just stored.
		controller.showIndicatorParams(controller.selectedGroupIndex);
	}
}
