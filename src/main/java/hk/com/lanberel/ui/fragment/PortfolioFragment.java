/*
 * Shows the account portfolio as a list of positions plus summary figures in the base currency.
 * When the page appears it registers as the trade session callback and requests the portfolio.
 * Each portfolio response rebuilds the list, fills the summary, stamps the footer's last-updated
 * time and, if an auto-refresh interval is set, starts an AutoRefreshTimer. A manual refresh and
 * the timer's finish both run refreshClickListener, which requests again and cancels any running
 * countdown. Hiding the page clears the callback and cancels the timer.
 */
package hk.com.lanberel.ui.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentCallbacks;
import hk.com.lanberel.AppUtil;
import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.net.PriceListener;
import hk.com.lanberel.net.RequestMessageBuilder;
import hk.com.lanberel.net.RequestPacket;
import hk.com.lanberel.net.ResponseListener;
import hk.com.lanberel.net.TradeSessionManager;
import hk.com.lanberel.quote.ThemeManager;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.adapter.AccountPortfolioAdapter;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.portfolio_response;

import java.util.HashMap;

public class PortfolioFragment extends ExtendedFragment implements FragmentCallbacks.FragmentListener, PriceListener, ResponseListener {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	    View v = inflater.inflate(
	    		AppResources.LayoutIds.fragment_portfolio, container, false);
        return v;
		
	}
	
	protected AccountPortfolioAdapter adapter = null;
	protected ListView listView = null;
	private View refreshButton;
	private CountDownTimer refreshTimer;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		getActivity();
		// The footer time view is cached here because the refresh listener, onResponse2 and
		// AutoRefreshTimer all write to it, so this must run before any of them.
		footerTimeText = ((ExtendedActivity) getActivity()).getFooterBarFragment().getRightFooterBarTimeTextView();

		// The layout's own refresh button is used first; the action bar button is looked up only
		// when the layout has none.
		refreshButton = getView().findViewById(AppResources.IdRes.portfolio_refresh_button);
		if (refreshButton == null) {
			refreshButton = ((ExtendedActivity) getActivity()).getActionBarFragment().getPortfolioRefreshButton();
			
		}
		
		if (refreshButton != null) {
			refreshButton.setOnClickListener(refreshClickListener);
		}
		
	}
	
	TextView footerTimeText;
	/**
	 * The footer text captured when the last timestamped response arrived, or at the first click;
	 * the suffix and countdown are appended to this prefix, so they never pile up on each other.
	 */
	String timeText;
	
	View.OnClickListener refreshClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// This is captured only when no response has set it yet, so a later click appends the
			// suffix to the clean prefix rather than to an earlier suffix.
			if (timeText == null) {
				timeText = footerTimeText.getText().toString();
			}
			footerTimeText.setText(timeText + PortfolioFragment.this.getActivity().getResources().getString(AppResources.StringIds.refresh_suffix));
			
			if (TradeSessionManager.getInstance().getUserSetting().PortfolioShowLoading()) {
				((ExtendedActivity) getActivity()).showProgress();
			}
			
			RequestMessageBuilder.getInstance().requestPortfolio();

			// Stopping the countdown keeps a manual refresh from being followed by an automatic
			// one; a new timer starts only when the response arrives.
			if (refreshTimer != null) {
				refreshTimer.cancel();
				
			}
		}
	};
	@Override
	public void onStart() {
		super.onStart();
        Bundle extras = getArguments();

	}
	@Override
	public final void notifyAllChildWillAppear() {
		// Registering here routes portfolio responses to onResponse2 until
		// notifyAllChildWillHidden clears it.
		TradeSessionManager.getInstance().setCallback(this);
		TradeSessionManager.getInstance().setUIContext((ExtendedActivity) getActivity());
		
		ListView lv = (ListView)getActivity().findViewById(AppResources.IdRes.portfolio_list_view);
        if (lv != null ) {
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> a, final View v,
                        final int position, final long id) {

                    try {
                        // A row tap is forwarded as message code 3 with that row's item, and any
                        // Throwable from the lookup or the handler is caught.
                        handleMessage(3, position, adapter.getItem(position));
                    }catch (Throwable th){

                    }
                }
            });

            // Re-attaches the adapter built by an earlier response, so the old rows show until the
            // new request answers.
            if (adapter != null) {
				lv.setAdapter(adapter);
				adapter.notifyDataSetChanged();	
			}
        }  
		if (TradeSessionManager.getInstance().getUserSetting().PortfolioShowLoading()) {

			((ExtendedActivity) getActivity()).showProgress();
		}
		
		// The answer arrives in onResponse2.
		RequestMessageBuilder.getInstance().requestPortfolio();
	}
	@Override
	public final void notifyAllChildWillHidden() {
		TradeSessionManager.getInstance().setCallback(null);
		TradeSessionManager.getInstance().setUIContext(null);

		// Cancelling here stops a hidden page from clicking refresh when the countdown ends.
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	
	@Override
	public void initViews() {
        ThemeManager.applyBorderStyle(
                        (TextView) (getView().findViewById(
                                AppResources.IdRes.portfolio_title_text_view)), false, false, -1);
		
	}
	
	
	@Override
	public final void onResponse2(RequestPacket requestPacket,
			XMLApiResponseMessage response2, int type) {
		if (response2 != null) {
			if (response2 instanceof portfolio_response) {
				getActivity();

				portfolio_response resp = (portfolio_response)response2;
				// A new adapter is built for each response but is installed and kept only when
				// product_pos is non-null, so a response with no positions leaves the previous
				// list showing.
				resp.validate();
		    	ListView listView = (ListView)getView().findViewById(AppResources.IdRes.portfolio_list_view);
		    	
		    	
		    	AccountPortfolioAdapter adapter = createAdapter();
		    	if (resp.product_pos != null) {
			    	adapter.setDataObject(resp.product_pos);
			    	this.adapter = adapter;
		        	listView.setAdapter(adapter);
		        	adapter.notifyDataSetChanged();
		    	}
		    	 

		    	
	        	// The summary is updated even when the response carries no positions.
	        	updateSummary(resp);
	        	
	        	
	        	if (response2.getLastUpdated() != null) {
		        	((ExtendedActivity) getActivity()).getFooterBarFragment().setLastUpdated(response2.getLastUpdated());
		        	
		        	// The old countdown is cancelled first so that only one timer runs.
		        	if (refreshTimer != null) {
						refreshTimer.cancel();
						
					}
		        	
		        	// This is read after setLastUpdated, so the prefix is whatever the footer
		        	// shows after the update.
		        	timeText = footerTimeText.getText().toString();		        	
		        	
		        	final View button = this.refreshButton;
		    		if (TradeSessionManager.getInstance().getUserSetting().getPortfolioAutoRefreshTimeInterval() > 0) {  
		    			
		    			// The timer runs 100 ms longer than the setting: with 30000 ms it runs
		    			// 30100 ms, so a tick just after the start shows 30 whole seconds.
		    			refreshTimer = new AutoRefreshTimer(this, 
		    					TradeSessionManager.getInstance().getUserSetting().getPortfolioAutoRefreshTimeInterval() + 100, button).start();
		    		}
	        	}

			}
			
		}
		
	}
	
	
	@Override
	public final void  onConnectionLost() {
		
	}
	
	
	@Override
	public final void  onPriceUpdate(HashMap<Integer, String> prices) {
		
	}
	
	/**
	 * An overridable factory, called once per portfolio response.
	 */
	public AccountPortfolioAdapter createAdapter() {
		return new AccountPortfolioAdapter();
	}

	@Override
	public  boolean handleMessage(int messageCode, int position, Object item) {
		return true;
	}
	
	protected void updateSummary(portfolio_response resp) {
		// resp.calculate() runs before any summary field is read.
		resp.calculate();
		String ccy = TradeSessionManager.getInstance().getBaseCCY();

		String avail_pp = resp.avail_pp;
		
		String avail_prev_pp = resp.avail_prev_pp;
		String pl = resp.pl;
		
		// Each summary view is optional in the layout, and a missing one is skipped.
		TextView firstText = (TextView) getView().findViewById(AppResources.IdRes.avail_pp_text_view);
		TextView prevText = (TextView) getView().findViewById(AppResources.IdRes.avail_prev_pp_text_view);
		TextView plText = (TextView) getView().findViewById(AppResources.IdRes.pl_text_view);
		TextView totalText = (TextView) getView().findViewById(AppResources.IdRes.total_equity_text_view);
		
		if (firstText != null) {
			firstText.setText(String.format("%s %s", 
					AppUtil.formatString3(avail_pp),
					ccy));
		}
		
		if (prevText != null) {
			prevText.setText(String.format("%s %s", 
					AppUtil.formatString3(avail_prev_pp), 
					ccy));
		}
		if (plText != null) {
				plText.setText(String.format("%s %s", 
						AppUtil.formatString3(pl)
						,ccy));			
		}
		
		
		if (totalText != null) {
			totalText.setText(
					String.format("%s %s", 
							AppUtil.formatString3((AppUtil.formatDecimal3(resp.total_equity)))
							,ccy));
		}
		
		// pandl stays 0 when pl is null or not numeric, because parseFloat throws and the catch
		// leaves the default.
		float pandl = 0;
		
		try {
			pandl = Float.parseFloat(pl);
			new StringBuilder("pandlStrInt : ").append(pandl).append(" ----- ").append(pl).toString();
		} catch (Exception e) {
			
		}
		
		// Values within 1e-12 of zero count as zero: pl "125.5" gives the up colour, "-3" gives
		// the down colour, and "0" keeps the current colour.
		if (plText != null)
		plText.setTextColor(
				(pandl > 1e-12 
						? ThemeManager.getInstance().getUpTextColour() 
						: (pandl < -1e-12 
						? ThemeManager.getInstance().getDownTextColour() 
						: plText.getCurrentTextColor())
				));
		
	}
}
