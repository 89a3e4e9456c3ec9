/*
 * Shows the account portfolio in a list and keeps it current, either on demand through a refresh
 * button or by an optional countdown that clicks that button. When the fragment appears, it
 * registers with TradeSessionManager, disables the refresh button and sends a portfolio request.
 * onResponse2 builds a fresh AccountSummaryAdapter from the portfolio_response and re-enables the
 * button. If the response carries a last-updated time and auto-refresh is on, it also starts a
 * PortfolioRefreshTimer. The timer reads the package-private fields timeText, refreshButton and
 * lastUpdatedPrefix, which are shared with it, and hiding the fragment clears the callbacks and
 * cancels the timer.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentCallbacks;
import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.net.PriceListener;
import hk.com.lanberel.net.PriceStreamingManager;
import hk.com.lanberel.net.RequestMessageBuilder;
import hk.com.lanberel.net.RequestPacket;
import hk.com.lanberel.net.ResponseListener;
import hk.com.lanberel.net.TradeSessionManager;
import hk.com.lanberel.quote.ThemeManager;
import hk.com.lanberel.quote.UiUtils;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.adapter.AccountSummaryAdapter;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.portfolio_response;

import java.util.HashMap;

public final class PortfolioFragment2 extends ExtendedFragment implements
		FragmentCallbacks.FragmentListener, PriceListener, ResponseListener {

	/**
	 * Footer text captured right after the last-updated time is set; the refreshing message or the
	 * countdown is appended to it, so the time stays visible.
	 */
	String lastUpdatedPrefix = "";

	/**
	 * Belongs to the activity's footer bar, not to this fragment's layout.
	 */
	TextView timeText;
	View refreshButton;
	/**
	 * At most one countdown is kept: onResponse2 cancels any previous one before starting a new
	 * one.
	 */
	private CountDownTimer refreshTimer;

	/**
	 * Last adapter built from a response, kept so that reappearing or refreshing shows the
	 * previous data while a new request is pending.
	 */
	private BaseAdapter adapter = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(AppResources.LayoutIds.portfolioView, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			this.refreshButton = getView().findViewById(AppResources.IdRes.refreshButton);
			timeText = ((ExtendedActivity) getActivity())
					.getFooterBarFragment().getRightFooterBarTimeTextView();
			// A manual click also cancels any running countdown, so the countdown cannot fire a
			// second request when it ends; the timer's onFinish goes through this same handler.
			this.refreshButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					timeText.setText(lastUpdatedPrefix
							+ getActivity().getResources().getString(
									AppResources.StringIds.refreshingText));
					refreshPortfolio();
					if (refreshTimer != null)
						refreshTimer.cancel();
				}

			});
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Bundle args = getArguments();
		
	}
	
	@Override
	public void notifyAllChildWillAppear() {
		// Set before requestPortfolio at the end of this method, since onResponse2 is where the
		// reply is handled.
		TradeSessionManager.getInstance().setCallback(this);
		TradeSessionManager.getInstance().setUIContext(
				(ExtendedActivity) getActivity());
		
		PriceStreamingManager.getInstance().setCallback(null);

		// The button stays disabled until onResponse2 gets a portfolio_response or
		// onConnectionLost is called, so no second manual request can be sent meanwhile.
		UiUtils.getInstance().setEnabledWithAlpha(refreshButton, false);

		ListView lv = (ListView) getActivity().findViewById(AppResources.IdRes.portfolioListView);
		// On first appearance no adapter exists yet and the list is left as it is; later
		// appearances put back the adapter from the last response.
		if (adapter != null) {
			lv.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}

		RequestMessageBuilder.getInstance().requestPortfolio();
	}



	/**
	 * Does the same steps as appearing but leaves the callbacks alone, so it relies on them still
	 * being set by notifyAllChildWillAppear.
	 */
	private void refreshPortfolio() {
		UiUtils.getInstance().setEnabledWithAlpha(refreshButton, false);

		ListView lv = (ListView) getActivity().findViewById(AppResources.IdRes.portfolioListView);
		if (adapter != null) {
			lv.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}

		RequestMessageBuilder.getInstance().requestPortfolio();
	}
	
	
	@Override
	public void notifyAllChildWillHidden() {
		// Clears the callbacks set on appearing and cancels the countdown, so no automatic refresh
		// click happens while the fragment is hidden.
		TradeSessionManager.getInstance().setCallback(null);
		TradeSessionManager.getInstance().setUIContext(null);
		PriceStreamingManager.getInstance().setCallback(null);
		if(refreshTimer != null) refreshTimer.cancel();
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void initViews() {
		
		TextView statusBar = (TextView)getView().findViewById(AppResources.IdRes.statusBarTextView);
		
		ThemeManager.applyBorderStyle(statusBar,false, false,-1);
		
		
	}

	@Override
	public void onResponse2(RequestPacket request, XMLApiResponseMessage response, int requestNumber) {
		// Any other response type, or null, is ignored and leaves the refresh button disabled.
		if( response != null && response instanceof portfolio_response) {
			
			UiUtils.getInstance().setEnabledWithAlpha(refreshButton, true);
			
			Activity activity = this.getActivity() ;
			portfolio_response portfolioResponse = (portfolio_response)response ;
			ListView lv = (ListView)activity.findViewById(AppResources.IdRes.portfolioListView) ;
			
			// A new adapter is built for every response rather than updating the old one, and it
			// replaces the cached adapter.
			AccountSummaryAdapter adaptor = new AccountSummaryAdapter() ;
			
			adaptor.appendDataObject(portfolioResponse.toAccountSummaryListEntryArray());
			
			this.adapter = adaptor;
			
			lv.setAdapter(adaptor);
			adaptor.notifyDataSetChanged() ;
			
			if(response.getLastUpdated() != null){
				((ExtendedActivity) getActivity())
					.getFooterBarFragment().setLastUpdated(
							response.getLastUpdated());

					if (refreshTimer != null)
						refreshTimer.cancel();
					
					// Read after setLastUpdated, so the prefix holds the updated footer text.
					lastUpdatedPrefix = timeText.getText().toString();

					// An interval of zero or less turns auto-refresh off. Otherwise the countdown
					// lasts the interval plus 100 ms, so an interval of 30000 becomes 30100 ms.
					if (TradeSessionManager.getInstance().getUserSetting()
							.getPortfolioAutoRefreshTimeInterval() > 0)
						refreshTimer = new PortfolioRefreshTimer(this,
								TradeSessionManager.getInstance()
										.getUserSetting()
										.getPortfolioAutoRefreshTimeInterval()
										+ 100).start();
				}
		}
		
	}

	@Override
	public void onConnectionLost() {
		// Re-enables refresh after a lost connection so the user can retry by hand.
		UiUtils.getInstance().setEnabledWithAlpha(refreshButton, true);
		
	}

	// Streaming quote
	@Override
	public void onPriceUpdate(HashMap<Integer, String> streamingPriceHashMap) {
		
		getActivity().findViewById(AppResources.IdRes.portfolioListView) ;
		AccountSummaryAdapter adaptor = new AccountSummaryAdapter() ;
		
		// debug messages are built but not output
		new StringBuilder("---------------- messageReceviedForResponse : ")
				.append(streamingPriceHashMap
						.get(PriceStreamingManager.KEY_EXCHANGE))
				.append(" ")
				.append(streamingPriceHashMap
						.get(PriceStreamingManager.KEY_PRODUCT_CODE))
				.append(" ")
				.append(streamingPriceHashMap
						.get(PriceStreamingManager.KEY_DESCRIPTION));
		new StringBuilder("-- messageReceviedForResponse : ")
				.append(streamingPriceHashMap.get(PriceStreamingManager.KEY_TIMESTAMP));
		new StringBuilder("-- messageReceviedForResponse : ")
				.append(streamingPriceHashMap.get(PriceStreamingManager.KEY_FIELD_01));
		new StringBuilder("-- messageReceviedForResponse : ")
				.append(streamingPriceHashMap.get(PriceStreamingManager.KEY_FIELD_03));
		new StringBuilder("-- messageReceviedForResponse : ")
				.append(streamingPriceHashMap.get(PriceStreamingManager.KEY_FIELD_04));
		new StringBuilder("-- messageReceviedForResponse : ")
				.append(streamingPriceHashMap.get(PriceStreamingManager.KEY_FIELD_07));
		new StringBuilder("-- messageReceviedForResponse : ")
				.append(streamingPriceHashMap.get(PriceStreamingManager.KEY_FIELD_05));
		new StringBuilder("-- messageReceviedForResponse : ")
				.append(streamingPriceHashMap.get(PriceStreamingManager.KEY_FIELD_06));
		
	}

	

}
