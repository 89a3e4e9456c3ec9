/*
 * Disclaimer screen that keeps all DisclaimerActivity behavior but uses its own layout and skips
 * the header styling.
 */
package hk.com.lanberel.ui.activity;

import hk.com.lanberel.res.AppResources;

public class DeDisclaimerActivity extends DisclaimerActivity {

	@Override
	public int getLayoutResourceId() {
		return AppResources.LayoutIds.deDisclaimer;
	}

	@Override
	public final void initViews() {
	}

}
