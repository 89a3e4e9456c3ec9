/*
 * Shows a live quote for one product passed in as an AYQuote extra. The screen has five bid and
 * five ask price buttons, summary fields, an order input fragment and an order list fragment.
 * onResume registers the activity for price streaming and queues a price registration for the
 * product; onPause removes the callback and unsubscribes prices. Each streamed update for the same
 * exchange and product is merged into the quote, feeds the order fragment's default price and lot
 * size, and redraws the views. Tapping a bid or ask button copies that level's price into the
 * order input.
 */
package hk.com.lanberel.ui.activity;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentCallbacks;
import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.AppUtil;
import hk.com.lanberel.quote.ThemeManager;
import hk.com.lanberel.quote.UiUtils;
import hk.com.lanberel.quote.WatchlistManager;
import hk.com.lanberel.net.RequestMessageBuilder;
import hk.com.lanberel.net.PriceStreamingManager;
import hk.com.lanberel.net.PriceListener;
import hk.com.lanberel.net.TradeSessionManager;
import hk.com.lanberel.ui.BorderDrawable;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.fragment.ActionBarFragment;
import hk.com.lanberel.ui.fragment.OrderHistoryFragment;
import hk.com.lanberel.ui.fragment.OrderListFragment;
import hk.com.lanberel.ui.fragment.QuoteOrderInputFragment;
import hk.com.lanberel.xml.model.AYQuote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class QuotePriceActivity extends ExtendedActivity implements View.OnClickListener, FragmentCallbacks.FragmentListener, PriceListener {
	/**
	 * Intent extra key under which startQuote stores the AYQuote; onCreate reads the same key and
	 * expects it to be present.
	 */
	public static String priceQuoteExtraKey = "PRICE_QUOTE";

	////////////////////////////
	// quote
	////////////////////////////
	TextView productNameView;
	TextView nominalView;
	TextView productIdView;
	TextView changeView;
	TextView openView;
	TextView highView;
	TextView prevCloseView;
	TextView lowView;
	TextView volumeView;

	/**
	 * Two lists of five buttons each, with index 0 as the first level. clearPrices and updateViews
	 * index askButtons by bidButtons' size, so both lists must stay the same length.
	 */
	ArrayList<Button> bidButtons = new ArrayList<Button>();
	ArrayList<Button> askButtons = new ArrayList<Button>();
	
	private QuoteOrderInputFragment orderFragment;
	
	////////////////////////////////////////////////////////////////////////////////////////////////////
	private AYQuote quote = null;
	
	Button expandButton;
	Button closeButton;
	/**
	 * Starts true. When true, the next click anchors the info panel below the header with a down
	 * arrow; when false, below the summary layout with an up arrow. Each click flips the flag.
	 */
	boolean expanded = true;
	boolean refreshPending = false;
	
	WebView infoWebView = null;
	
	final Handler handler = new Handler();
	
	////////////////////////////////////////////////////////////////////////////////////////////////////

	private void clearPrices()
	{
		// Blanks both sides level by level, leaving tags and listeners as they were.
		for (int i=0; i<bidButtons.size(); i++)
		{
			bidButtons.get(i).setText("");
			askButtons.get(i).setText("");
		}
	}
	
	/**
	 * Redraws every view from the current quote, so quote must be non-null. Summary strings pass
	 * through AppUtil.formatString7, the change line joins signed change and percentage, and each
	 * depth level shows its price with the volume in brackets.
	 */
	private void updateViews()
	{
		double change;
		double changePer;
		String formatString;
		String changeString;
		int textColour;

		clearPrices();
		productIdView.setText(quote.getProductID());
		productNameView.setText(quote.product_name);
		nominalView.setText(AppUtil.formatString7(quote.nominalString));

		change = quote.change;
		changePer = quote.changePer;

		formatString = "%s(%s%%)";
		// The doubled %% emits a literal percent sign, so formatted strings c and p become
		// "c(p%)". Locale.US keeps the output independent of the device locale.
		changeString = String.format(Locale.US, formatString, AppUtil.formatSigned8(change), AppUtil.formatSigned3(changePer));
		changeView.setText(changeString);
		////////////////////////////////////////////////////////////////////////////////////////////////////
		// text colour = up colour if > 0, down colour if < 0, default text colour otherwise
		////////////////////////////////////////////////////////////////////////////////////////////////////
		textColour = (change > 1e-12) ? ThemeManager.getInstance().getUpTextColour() : ((change < -1e-12) ? ThemeManager.getInstance().getDownTextColour() : productNameView.getCurrentTextColor());
		////////////////////////////////////////////////////////////////////////////////////////////////////
		changeView.setTextColor(textColour);
		// The nominal price takes the same sign-based colour. The 1e-12 bounds treat tiny values
		// as no change: a change of 1e-13 keeps the product name's colour.
		nominalView.setTextColor(textColour);

		openView.setText(AppUtil.formatString7(quote.openString));
		highView.setText(AppUtil.formatString7(quote.highString));
		prevCloseView.setText(AppUtil.formatString7(quote.prevString));		
		lowView.setText(AppUtil.formatString7(quote.lowString));
		volumeView.setText(AppUtil.formatString7(quote.volumeString));

		for(int i=0; i<bidButtons.size(); i++)
		{
			bidButtons.get(i).setText("");
			askButtons.get(i).setText("");
		}
		
		try
		{
			String bidButtonString = null;
			String askButtonString = null;
			// Index i reads the quote's bid and ask arrays. An array shorter than five throws, and
			// the caught exception leaves the remaining levels blank from the clearing above.
			for (int i=0; i<bidButtons.size(); i++)
			{
				bidButtonString = String.format(Locale.US, "%s(%s)", AppUtil.formatString7(quote.bidPricesString[i]), AppUtil.formatString7(quote.bidVolumesString[i]));
				askButtonString = String.format(Locale.US, "%s(%s)", AppUtil.formatString7(quote.askPricesString[i]), AppUtil.formatString7(quote.askVolumesString[i]));
				
				bidButtons.get(i).setText(bidButtonString);
				askButtons.get(i).setText(askButtonString);
				
				// The raw, unformatted price is kept as the tag, and onClick copies it into the
				// order input.
				bidButtons.get(i).setTag(quote.bidPricesString[i]);
				askButtons.get(i).setTag(quote.askPricesString[i]);
				
				// Listeners are set on every redraw; setting the same listener again simply
				// replaces it.
				bidButtons.get(i).setOnClickListener(this);
				askButtons.get(i).setOnClickListener(this);
			}
		} catch (Exception e) { e.printStackTrace();}
		
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		TradeSessionManager.getInstance().setUIContext(this);
		
		PriceStreamingManager.getInstance().setCallback(this);

        RequestMessageBuilder theRequestMessageBuilder = RequestMessageBuilder.getInstance();
        // quote must already be set, which onCreate does before the first onResume.
        theRequestMessageBuilder.queuePriceRegistration(quote.exchange_code, quote.product_code, false);
		
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		TradeSessionManager.getInstance().setUIContext(null);
		PriceStreamingManager.getInstance().setCallback(null);

		RequestMessageBuilder.getInstance().unsubscribeAllPrices();
	}
	
	@Override
	public int getLayoutResourceId()
	{
		return AppResources.LayoutIds.activity_quote_price;
	}

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	/////////////////////////////////////////////////
    	// quote
    	/////////////////////////////////////////////////
    	productNameView = (TextView)findViewById(AppResources.IdRes.quoteprice_product_name);
    	nominalView  = (TextView)findViewById(AppResources.IdRes.quoteprice_nominal);
    	productIdView = (TextView)findViewById(AppResources.IdRes.quoteprice_product_id);
    	changeView  = (TextView)findViewById(AppResources.IdRes.quoteprice_change);
    	
		openView = (TextView)findViewById(AppResources.IdRes.quoteprice_open);
		highView = (TextView)findViewById(AppResources.IdRes.quoteprice_high);
		prevCloseView = (TextView)findViewById(AppResources.IdRes.quoteprice_prev_close);
		lowView = (TextView)findViewById(AppResources.IdRes.quoteprice_low);
		volumeView = (TextView)findViewById(AppResources.IdRes.quoteprice_volume);
		
		
		bidButtons.add((Button)findViewById(AppResources.IdRes.quoteprice_bid_button_1));
		bidButtons.add((Button)findViewById(AppResources.IdRes.quoteprice_bid_button_2));
		bidButtons.add((Button)findViewById(AppResources.IdRes.quoteprice_bid_button_3));
		bidButtons.add((Button)findViewById(AppResources.IdRes.quoteprice_bid_button_4));
		bidButtons.add((Button)findViewById(AppResources.IdRes.quoteprice_bid_button_5));

		askButtons.add((Button)findViewById(AppResources.IdRes.quoteprice_ask_button_1));
		askButtons.add((Button)findViewById(AppResources.IdRes.quoteprice_ask_button_2));
		askButtons.add((Button)findViewById(AppResources.IdRes.quoteprice_ask_button_3));
		askButtons.add((Button)findViewById(AppResources.IdRes.quoteprice_ask_button_4));
		askButtons.add((Button)findViewById(AppResources.IdRes.quoteprice_ask_button_5));
		
		// Both the extras bundle and this extra must be present; startQuote supplies them.
		quote = (AYQuote)getIntent().getExtras().get(priceQuoteExtraKey);

		productNameView.setText("");
		nominalView.setText("");
		productIdView.setText("");
		changeView.setText("");
		openView.setText("");
		highView.setText("");
		prevCloseView.setText("");
		lowView.setText("");
		volumeView.setText("");
		
		clearPrices();
		
		TextView buttonBar = (TextView)findViewById(AppResources.IdRes.quoteprice_button_bar);
		expandButton = (Button)findViewById(AppResources.IdRes.quoteprice_expand_button);
		expandButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				QuotePriceActivity thisActivity = QuotePriceActivity.this;
				
				thisActivity.findViewById(AppResources.IdRes.quoteprice_webview_layout);
				RelativeLayout infoLayout = (RelativeLayout)thisActivity.findViewById(AppResources.IdRes.quoteprice_info_layout);
				
				RelativeLayout.LayoutParams lp = null;
				if (thisActivity.expanded)
				{
					thisActivity.expandButton.setText("\u25BC");
					// In the true state the panel spans from below the header to above the footer.
					// The other branch starts it below the summary layout instead.
					lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					lp.addRule(RelativeLayout.ABOVE, AppResources.IdRes.quoteprice_footer);
					lp.addRule(RelativeLayout.BELOW, AppResources.IdRes.quoteprice_header);
					lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				}
				else
				{
					thisActivity.expandButton.setText("\u25B2");
					lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					lp.addRule(RelativeLayout.ABOVE, AppResources.IdRes.quoteprice_footer);
					lp.addRule(RelativeLayout.BELOW, AppResources.IdRes.quoteprice_summary_layout);
					lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				}
			
				try
				{
					// The CHANGING transition animates the resize. A failure here is only printed,
					// and the new layout still applies.
					LayoutTransition lt = new LayoutTransition();
					lt.enableTransitionType(LayoutTransition.CHANGING);
					infoLayout.setLayoutTransition(lt);
				}
				catch(Throwable e)
				{
					e.printStackTrace();
				}
		        infoLayout.setLayoutParams(lp);
		        thisActivity.expanded = !thisActivity.expanded;
		        
			}
			
		});
		
		Button btnStreaming = (Button)findViewById(AppResources.IdRes.quoteprice_chart_button);
		btnStreaming.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				findViewById(AppResources.IdRes.quoteprice_summary_layout);
				QuotePriceActivity.this.openChart();
			}
		});
		
		Button btnAddToWatchlist = (Button)findViewById(AppResources.IdRes.quoteprice_add_watchlist_button);
		btnAddToWatchlist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Adds the product by exchange and product codes only; this screen shows no
				// feedback.
				WatchlistManager.getInstance().addProduct(quote.exchange_code, quote.product_code);
			}
		});
		
		
        
    	closeButton = (Button)findViewById(AppResources.IdRes.quoteprice_close_button);
          	
    	// Only one package name shows and wires the close button; all others hide it. The null
    	// checks tolerate a layout without the button.
    	if(getPackageName().toString().equals("hk.com.lanberel.kdf.trade.de")){
        	
        	if(closeButton!=null){
        		closeButton.setVisibility(View.VISIBLE);
        		closeButton.setOnClickListener(new View.OnClickListener(){

    				@Override
    				public void onClick(View v) {
    					finish();
    				}       			
        		});
        	}
    		
    	}
    	else {
    		if(closeButton!=null){
	    		closeButton.setVisibility(View.GONE);
   		 	}
    	}
        
		Drawable backgroundDrawable = buttonBar.getBackground();
		if (backgroundDrawable instanceof ColorDrawable)
		{
			int color = ((ColorDrawable) backgroundDrawable).getColor();
			BorderDrawable borderDrawable = new BorderDrawable();
			// The colour read from the layout only decides whether the background is replaced; the
			// fill then comes from the theme's main colour.
			color = ThemeManager.getInstance().getMainColor();
			borderDrawable.setFillColor(color);
			borderDrawable.setEdges(true, true, false, false);
			buttonBar.setBackgroundDrawable(borderDrawable);
		}
    	
		////////////////////////////////////////////////////////////////////////////////////////////////////
		
		OrderListFragment orderList = (OrderListFragment)getFragmentManager().findFragmentById(AppResources.IdRes.quoteprice_order_list_fragment);
		// Both fragments are found by id in this activity's layout. orderFragment is used by every
		// price update and price button click afterwards.
		orderList.setupForQuotePrice();
		orderFragment = (QuoteOrderInputFragment) getFragmentManager().findFragmentById(AppResources.IdRes.quoteprice_order_input_fragment);	
		
		RelativeLayout layout = (RelativeLayout) findViewById(AppResources.IdRes.quoteprice_info_layout);
		int color = getResources().getColor(AppResources.ColorIds.quoteprice_info_background);
		layout.setBackgroundColor(color);

    	// The first draw uses the quote as passed in, before any streamed data has arrived.
    	updateViews();
    }
    
    public final void openChart() {
		UiUtils.getInstance();
		UiUtils.openChartWithExchange(quote.exchange_code, quote.product_code);
	}
    
    
	@Override
	public final void initViews() {

	}

	@Override
	public final boolean handleMessage(int what, int arg1, Object obj) {
		return false;
	}
	
	/**
	 * Builds the intent onCreate expects: back buttons shown, left drawer and order-history header
	 * hidden, and an AYQuote built from the codes, name and currency stored under
	 * priceQuoteExtraKey.
	 */
	public static void startQuote(Activity activity, String exchangeCode, String productCode, String instName, String ccy)
	{
		Intent intent = new Intent(activity, QuotePriceActivity.class);
		intent.putExtra(ActionBarFragment.backButtonVisibleExtra, true);
		intent.putExtra(ActionBarFragment.backImageButtonVisibleExtra, true);
		intent.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);
		intent.putExtra(OrderHistoryFragment.headerVisibleExtraKey, false);

		intent.putExtra(priceQuoteExtraKey, AYQuote.quoteWith(exchangeCode, productCode, instName, ccy));
		activity.startActivity(intent);
	}


	@Override
	public final void onPriceUpdate(HashMap<Integer, String> fieldMap) {
		// Updates of other products still streaming (a watchlist's) are skipped, as QuoteFragment does.
		if (!quote.exchange_code.equals(fieldMap.get(PriceStreamingManager.KEY_EXCHANGE)) || !quote.product_code.equals(fieldMap.get(PriceStreamingManager.KEY_PRODUCT_CODE))) {
			return;
		}
		// The update is merged first so that updateViews shows the new fields.
		quote.updateQuote(fieldMap);
		// Field 01 and field 09 feed the order fragment's default price and lot size. Each setter
		// reports whether it changed anything, and the fragment is refreshed only when one did.
		boolean updatedPrice = orderFragment.setDefaultPrice(fieldMap.get(PriceStreamingManager.KEY_FIELD_01));
		boolean updatedLot = orderFragment.setLotSize(fieldMap.get(PriceStreamingManager.KEY_FIELD_09));
		boolean updatedOrderInput = updatedPrice || updatedLot;
		// Exceptions from redrawing are caught and dropped, so an update whose redraw fails also
		// skips the order fragment refresh.
		try
	    {
			updateViews();
			
			if(updatedOrderInput)
			{
				orderFragment.refreshUi();
			}
		}
		catch(Throwable e)
		{	
		}
	}

	@Override
	public void onClick(View view)
	{
		// Only the bid and ask buttons use this listener, and their tag is the raw price string
		// set in updateViews. The order fragment is then redrawn to show the new price.
		orderFragment.getOrderInputModel().price = (String)view.getTag();
		orderFragment.refreshUi();
	}
}
