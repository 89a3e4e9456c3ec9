/*
 * Variant of SecOrderTradesActivity that swaps in its own layout and makes view setup and message
 * handling do nothing.
 */
package hk.com.lanberel.ui.activity;

import hk.com.lanberel.res.AppResources;

public class DeOrderTradesActivity extends SecOrderTradesActivity {

	@Override
	public int getLayoutResourceId() {
		return AppResources.LayoutIds.deOrderTrades;
	}
	
	@Override
	public final void initViews() {
	}
	
	/**
	 * A confirmed amend or cancel closes this screen.
	 */
	@Override
	public final void onConfirmed() {
		finish();
	}
	@Override
	public final boolean handleMessage(int delay, int what, Object message) {
		return false;
	}

}
