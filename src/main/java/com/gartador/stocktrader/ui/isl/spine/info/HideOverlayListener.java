/*
 * Click handler that hides the overlay three parent levels above the clicked view and then asks
 * the controller to rebuild the indicator menu.
 */
package com.gartador.stocktrader.ui.isl.spine.info;

import android.view.View;
import android.widget.RelativeLayout;

final class HideOverlayListener implements View.OnClickListener {
	final SLChartingViewController controller;

	HideOverlayListener(final SLChartingViewController controller) {
		this.controller = controller;
	}

	@Override
	public final void onClick(View v) {
		// Expects the button to sit exactly three levels under a RelativeLayout; any other nesting
		// makes this cast fail.
		final RelativeLayout revealView = (RelativeLayout) v.getParent().getParent().getParent();
		revealView.setVisibility(View.GONE);
		controller.rebuildIndicatorMenu();
	}
}
