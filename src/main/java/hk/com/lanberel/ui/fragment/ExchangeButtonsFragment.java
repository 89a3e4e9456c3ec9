/*
 * Shows a watchlist under a bar of exchange buttons, one for each entry in the inherited exchanges
 * list, plus a text line giving the quote status of the selected exchange. In securities mode,
 * onCreateView and every later trigger go through rebuildExchangeButtons. Those triggers are the
 * child-will-appear notice, a watchlist change and a button click. The rebuild recreates the
 * buttons, refreshes the filter text and filter button, then subscribes quotes through the parent.
 * Outside securities mode the bar is collapsed to zero height. The selection is the inherited
 * selectedExchangeIndex, and each button's id maps back onto it.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.com.lanberel.net.PriceStreamingManager;
import hk.com.lanberel.net.TradeSessionManager;
import hk.com.lanberel.quote.DzhiEntitlement;
import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.ui.adapter.StripedWatchlistAdapter;
import hk.com.lanberel.ui.adapter.WatchlistAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public final class ExchangeButtonsFragment extends WatchListFragment {
	private static int defaultSize = 10;
	/**
	 * Inflated layout kept for later lookups; every method that reads it relies on onCreateView
	 * having run first.
	 */
	View rootView;
	/**
	 * Replaced on each rebuild; position i holds the button made for exchanges.get(i).
	 */
	ArrayList<Button> buttons;

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment's container adds the returned view itself.
		rootView = inflater.inflate(AppResources.LayoutIds.exchange_watchlist_layout, container, false);

		new StringBuilder("testing 0").append(exchanges);
		boolean isSecuritiesMode = TradeSessionManager.getInstance()
				.getUserSetting().isSecuritiesMode();

		if (isSecuritiesMode) {
			if (exchanges != null) {
				rebuildExchangeButtons();
			}
		} else {
			// Outside securities mode the bar stays in the layout but gets zero height, so it
			// takes no space above the list.
			final LinearLayout tb = (LinearLayout) rootView
					.findViewById(AppResources.IdRes.exchange_button_bar);
			ViewGroup.LayoutParams layoutParams = tb.getLayoutParams();
			layoutParams.height = 0;
			tb.setLayoutParams(layoutParams);
		}

		return rootView;
	}

	@Override
	public final void onPriceUpdate(HashMap<Integer, String> priceData) {
		// The parent handles the update first; the filter text is then set from the same map's
		// quote type and timestamp.
		super.onPriceUpdate(priceData);
		updateFilterText(priceData);
	}

	/**
	 * Returns true, which hides the filter button, when there is no current exchange or it has no
	 * snapshot entitlement; any exception also leaves the default true.
	 */
	private boolean isFilterInactive() {
		boolean isFilterButtonsVisible = true;
		try {
			String exchange = this.getCurrentExchagne();
			boolean isSnapshotSuported = exchange != null
					&& TradeSessionManager.getInstance()
							.hasSnapshotEntitlement(exchange);
			isFilterButtonsVisible = !isSnapshotSuported;

		} catch (Throwable ex) {
		}
		return isFilterButtonsVisible;
	}

	/**
	 * The text is chosen in priority order: empty for the case below, empty when the price filter
	 * applies after search, the realtime label with realtime entitlement, else from priceData
	 * (delayed label, or realtime label plus timestamp), and empty when priceData is null.
	 * Exceptions are swallowed, so a price update never throws from here.
	 */
	private void updateFilterText(HashMap<Integer, String> priceData) {

		try {
			String exchange = this.getCurrentExchagne();
			if (exchange != null) {

				final TextView tvFilter = (TextView) rootView
						.findViewById(AppResources.IdRes.filter_text);

				if (tvFilter != null) {

					// No filter text for HKEX while the entitlement is being
					// checked or the connection is down
					if (DzhiEntitlement.getInstance()
							.isCheckingOrDisconnected()
							&& exchange.equals("HKEX")) {
						tvFilter.setText("");
						return;
					}

					if (TradeSessionManager.getInstance().getUserSetting()
							.shouldApplyPriceFilterAfterSearch(exchange)) {
						tvFilter.setText("");
					} else if (TradeSessionManager.getInstance()
							.hasRealtimeEntitlement(exchange)) {
						tvFilter.setText(getString(AppResources.StringIds.realtime_quote_label));
					} else if (priceData != null) {

						String quoteType = priceData
								.get(PriceStreamingManager.KEY_QUOTE_TYPE);

						// For example, a non-delayed quote type with timestamp T gives the
						// realtime label, one space, then T.
						String text = quoteType
								.equals(PriceStreamingManager.delayedQuoteType) ? getString(AppResources.StringIds.delayed_quote_label)
								: String.format(
										"%s %s",
										getString(AppResources.StringIds.realtime_quote_label),
										priceData
												.get(PriceStreamingManager.KEY_TIMESTAMP));
						tvFilter.setText(text);
					} else {
						tvFilter.setText("");
					}
				}
			}

		} catch (Throwable ex) {
		}
	}

	private void rebuildExchangeButtons() {

		// With no exchanges or outside securities mode there is no bar to build, so only the quote
		// subscription runs.
		if (this.exchanges == null || !TradeSessionManager.getInstance()
				.getUserSetting().isSecuritiesMode()) {
			super.subscribeQuotes();
			return;
		}

		final LinearLayout tb = (LinearLayout) rootView
				.findViewById(AppResources.IdRes.exchange_button_bar);

		ViewGroup.LayoutParams tbParams = tb.getLayoutParams();
		Display display = getActivity().getWindowManager().getDefaultDisplay();

		Point size = new Point();
		display.getSize(size);
		int width = size.x;

		// The bar height is fixed at 80 pixels (layout params are in pixels), and each button
		// reuses it as its own height.
		tbParams.height = 80;
		getActivity().getWindowManager().getDefaultDisplay().getSize(size);
		final int widthScreen = size.x;
		tbParams.width = widthScreen;

		tb.setLayoutParams(tbParams);

		// The weight sum equals the exchange count and each button has weight 1, so buttons share
		// the bar equally; for example, 3 exchanges on a 1080-pixel-wide screen give each button
		// 360.
		tb.setWeightSum(this.exchanges.size());

		// Removing the old children first keeps a rebuild from adding a second set of buttons
		// beside the first.
		while (tb.getChildCount() > 0) {
			tb.removeView(tb.getChildAt(0));
		}

		buttons = new ArrayList<Button>();

		// Pulls a selection that is past the end back to the first exchange; for example, index 3
		// after the list shrinks to 2 entries becomes 0.
		if (this.selectedExchangeIndex >= this.exchanges.size())
			this.selectedExchangeIndex = 0;

		final TextView tvFilter = (TextView) rootView
				.findViewById(AppResources.IdRes.filter_text);
		// The filter text stays hidden when there are no exchanges, because only the loop shows
		// it.
		tvFilter.setVisibility(View.GONE);
		for (int i = 0; i < this.exchanges.size(); i++) {

			tvFilter.setVisibility(View.VISIBLE);
			final Button button = new Button(rootView.getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width
					/ this.exchanges.size(), tbParams.height, 1);
			button.setLayoutParams(lp);
			button.setText(this.exchanges.get(i));

			button.setBackgroundResource(AppResources.DrawableRes.exchange_button_background);

			if (i == this.selectedExchangeIndex) {
				button.setTextColor(getResources().getColor(
						AppResources.ColorIds.selected_exchange_text));
			} else {
				button.setTextColor(getResources().getColor(
						AppResources.ColorIds.exchange_text));

			}

			// The button id is its exchange index, and onButtonClick reads it back as the new
			// selection.
			button.setId(i);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ExchangeButtonsFragment.this.onButtonClick(arg0);
				}
			});
			this.buttons.add(button);
			tb.addView(button);
		}

		// With null price data, the text comes from entitlements alone or is cleared.
		this.updateFilterText(null);

		final ImageButton btnFilter = (ImageButton) rootView
				.findViewById(AppResources.IdRes.filter_button);
		if (btnFilter != null) {

			if (this.isFilterInactive()) {
				btnFilter.setVisibility(View.INVISIBLE);
			} else {
				btnFilter.setVisibility(View.VISIBLE);
			}
		}

		// Subscription runs last, after the selected index has been brought into range.
		super.subscribeQuotes();
	}

	@Override
	public final void initViews() {
	}

	@Override
	public final String getCurrentExchagne() {
		// Returns null, after printing the stack trace, when exchanges is null or the index is out
		// of range.
		String result = null;
		try {
			result = exchanges.get(this.selectedExchangeIndex);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public final void notifyAllChildWillAppear() {
		// The watchlist reloads before the buttons are rebuilt and quotes are subscribed.
		super.loadWatchlist();
		this.rebuildExchangeButtons();

	}

	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public void onButtonClick(View arg0) {
		// The selection changes before the rebuild, so the clicked button is drawn with the
		// selected text colour.
		this.setExchangeIndex(arg0.getId());

		this.rebuildExchangeButtons();
	}

	@Override
	public final void onWatchlistChanged() {
		this.rebuildExchangeButtons();

	}

	@Override
	public final WatchlistAdapter createAdapter() {

		// Each call returns a new striped adapter that uses the watchlist cell layout.
		StripedWatchlistAdapter adapter = new StripedWatchlistAdapter();
		adapter.setCellLayoutResourceId(AppResources.LayoutIds.watchlist_cell_layout);

		return adapter;
	}

}
