/*
 * Shows a live quote screen for one product, picking a price source, requesting the quote and
 * writing each incoming price map into the Quote that the base class renders. Control enters
 * through lifecycle callbacks, the search dialog, share clicks and two app-internal broadcasts,
 * and these mostly lead either to updateQuote or to a locally built quote posted to
 * PriceStreamingManager. updateQuote either asks the mobile gateway, answered in onResponse2, or
 * re-subscribes the streaming feed, answered in onPriceUpdate; both point singleton callbacks at
 * this fragment, so onResume sets them again and onPause clears them and drops every subscription.
 * Each accepted update refreshes the display, rewires the bid/ask click handlers and feeds the
 * shared order input, and for HKEX products an extra JSON request fills in fundamentals on the
 * main thread.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.lanberel.ketradepro.WrapperHolder;
import hk.lanberel.ketradepro.marketinfo.AppSettings;
import hk.lanberel.ketradepro.marketinfo.models.Quote;
import hk.lanberel.ketradepro.marketinfo.util.AndroidUtils;
import hk.com.lanberel.AppUtil;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.QuoteBridge;
import hk.com.lanberel.TradeHelper;
import hk.com.lanberel.WebServiceAuth;
import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.net.PriceListener;
import hk.com.lanberel.net.PriceStreamingManager;
import hk.com.lanberel.net.RequestMessageBuilder;
import hk.com.lanberel.net.RequestPacket;
import hk.com.lanberel.net.ResponseListener;
import hk.com.lanberel.net.TradeSessionManager;
import hk.com.lanberel.quote.HttpFetcher;
import hk.com.lanberel.quote.UiUtils;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.fragment.QuoteOrderInputFragment;
import hk.com.lanberel.xml.model.AHMapping;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.mg_quote_enq_response;
import hk.com.lanberel.xml.model.product_info_enq_response;
import hk.com.lanberel.xml.model.product_lite_response_product;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * One instance serves as search-result callback, streaming price listener and XML response
 * listener, which is why the same object is handed to PriceStreamingManager.setCallback and
 * TradeSessionManager.setThirdCallback.
 */
public final class QuoteFragment extends QuoteFragment2 implements SearchDialogFragment.ProductSelectedCallback, PriceListener, ResponseListener {
	
	private LayoutInflater customLayoutInflater = null;
	
	/**
	 * Kept so onDestroyView can unregister the exact receiver instance registered in
	 * onViewCreated; null while nothing is registered.
	 */
	private BroadcastReceiver quoteReceiver = null;
	
	/**
	 * Handles AYQuoteReload, which switches the screen to the product named in the extras, and
	 * AYQuoteOrderAction, which closes or opens the shared order input. Extras are read with
	 * getSerializableExtra and cast to String, so a non-String extra throws and ends up in the
	 * outer catch.
	 */
	private final class QuoteBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) return;

			// Throwable is caught so any failure, including a null action reaching
			// getAction().equals, is only printed and never escapes onReceive.
			try {
				if (intent.getAction().equals("AYQuoteReload")) {
					String stockCode = (String) intent.getSerializableExtra("AYStockCode");
					
					// The callback is pointed back at this fragment before any branch below posts
					// a local quote or subscribes, because onPause may have cleared it.
					PriceStreamingManager.getInstance().setCallback(QuoteFragment.this);
					if (stockCode != null) {
						String exchangeCode = (String) intent.getSerializableExtra("AYExchangeCode");
						// With no exchange extra the code is padded and the exchange inferred from
						// the padded code; with an exchange the code is normalised for that
						// exchange instead.
						if (exchangeCode == null) {
							stockCode = TradeHelper.getInstance().padToFiveDigits(stockCode);
							exchangeCode = TradeHelper.getInstance().exchangeOfCode(stockCode);
						} else {
							stockCode = TradeHelper.getInstance().normalizeProductCode(stockCode, exchangeCode);
						}
						
						String productName = (String) intent.getSerializableExtra("AYProductName");
						// Clears the typed code so the input does not keep text that no longer
						// matches the product being loaded.
						getCodeInput().setText("");
						
						// Four outcomes: the post-search price filter for this exchange posts only
						// a local quote plus disclaimer; CCOG pricing enabled, or a product that
						// is not an unmapped A share, requests a real quote; an unmapped A share
						// without CCOG pricing falls back to the same local quote.
						if (TradeSessionManager.getInstance().getUserSetting().shouldApplyPriceFilterAfterSearch(exchangeCode)) {
							HashMap<Integer, String> h = PriceStreamingManager.buildLocalQuote(exchangeCode, stockCode, productName);
							PriceStreamingManager.getInstance().postUpdate(h);
							TradeHelper.getInstance().showDisclaimer(exchangeCode, stockCode);
							
						} else if (TradeSessionManager.getInstance().getUserSetting().CCOGPriceEnabled()) {
							updateQuote(exchangeCode, stockCode);
							
						} else if (!TradeHelper.getInstance().isUnmappedAShare(exchangeCode, stockCode)) {
							updateQuote(exchangeCode, stockCode);
							
						} else {
							HashMap<Integer, String> h = PriceStreamingManager.buildLocalQuote(exchangeCode, stockCode, productName);
							PriceStreamingManager.getInstance().postUpdate(h);
							TradeHelper.getInstance().showDisclaimer(exchangeCode, stockCode);
						}
					}
				} else if (intent.getAction().equals("AYQuoteOrderAction")) {
					// Both extras may arrive together: a disabled action first closes the shared
					// order input, then an enabled action opens a new one, so one broadcast can
					// replace the open form.
					String enabledOrderAction = (String) intent.getSerializableExtra("AYOrderActionEnabled");
					String disabledOrderAction = (String) intent.getSerializableExtra("AYOrderActionDisabled");
					if (disabledOrderAction != null) {
						QuoteOrderInputFragment.closeSharedInstance();
					}
					
					if (enabledOrderAction != null) {
						String stockCode = (String) intent.getSerializableExtra("AYStockCode");
						// Without a stock code the form opens for the quote already on screen with
						// action "12"; otherwise it opens for the product in the extras, using the
						// enabled-action string as its action.
						if (stockCode == null) {
							QuoteOrderInputFragment.showForQuote(QuoteFragment.this, getOrderInputLayoutId(), null, getQuote(), "12");
						} else {
							String exchangeCode = (String) intent.getSerializableExtra("AYExchangeCode");
							if (exchangeCode == null) {
								stockCode = TradeHelper.getInstance().padToFiveDigits(stockCode);
								exchangeCode = TradeHelper.getInstance().exchangeOfCode(stockCode);
							} else {
								stockCode = TradeHelper.getInstance().normalizeProductCode(stockCode, exchangeCode);
							}
							String productName = (String) intent.getSerializableExtra("AYProductName");
							// A missing product name is passed on as an empty string, never null.
							if (productName == null) {
								productName = "";
							}
							String oldStockCode = getQuote().getCode();
							if (oldStockCode != null) {
								// the result is not used
								oldStockCode.length();
							}
							
							QuoteOrderInputFragment.showForProduct(QuoteFragment.this, getOrderInputLayoutId(), exchangeCode, stockCode, productName, enabledOrderAction);
						}
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	public void setCustomLayoutInflater(LayoutInflater inflater){
		customLayoutInflater = inflater;
	}
	
	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		
		new StringBuilder("setNameValueWithProperty onViewCreated 1 : ").append(AppSettings.getInstance().getquoteTitlefontSize()).append(" ").append(AppSettings.getInstance().getquoteValuefontSize());
		// A chart tap opens the chart only when the user setting supports charts for the quote's
		// exchange and the code is non-empty; the code is trimmed first, and any failure, such as
		// no stock set yet, is printed.
		getChartView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if(TradeSessionManager.getInstance().getUserSetting().shouldChartSupported(getQuote().getStock().getExchangeCode())){
						
						String chartCode = getQuote().getCode();
						new StringBuilder("Chart on click : ").append(getQuote().getCode());
						
						if(chartCode != null && chartCode.length() > 0) {
							
							UiUtils.getInstance().openChart(chartCode.trim());
						}
					}
					
				}
				catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});
		
		// With auto-complete search on, touching the code input opens the search dialog instead of
		// letting the user type; returning true for every event keeps all touches from the
		// EditText, and the focus request followed by clearFocus leaves it unfocused.
		if (AppSettings.getInstance().getAutoCompleteSearch()) {
			getCodeInput().setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (MotionEvent.ACTION_UP == event.getAction()){
	
						v.requestFocus();
						v.clearFocus();
						
						// A fresh dialog is created on each ACTION_UP; setting the callback makes
						// onProductSelected receive the choice.
						searchDialog = SearchDialogFragment.newInstance("");
						searchDialog.show(getFragmentManager(), "target");
						searchDialog.setCallback(QuoteFragment.this);
					}
					return true;
				}
			});
		}
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("AYQuoteReload");
		intentFilter.addAction("AYQuoteOrderAction");
		// From Android 13 the receiver is registered as not exported, so only broadcasts sent from
		// this app reach it. Older versions ask senders for the app's own signature permission.
		quoteReceiver = new QuoteBroadcastReceiver();
		// Registration goes through the global context, not the activity, so onDestroyView must
		// unregister on that same context.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			AndroidUtils.getGlobalContext().registerReceiver(quoteReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			AndroidUtils.getGlobalContext().registerReceiver(quoteReceiver, intentFilter,
			        AndroidUtils.getGlobalContext().getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
		
		// The lot input and its label are always shown or hidden together, following the
		// lot-calculation setting.
		if(TradeSessionManager.getInstance().getUserSetting().LotCalcuationEnabled())
		{
			getLotEditText().setVisibility(View.VISIBLE);
			getLotTextView().setVisibility(View.VISIBLE);
			
		}
		else
		{
			getLotEditText().setVisibility(View.GONE);
			getLotTextView().setVisibility(View.GONE);
			
		}
		
		// For one hard-coded package name the subscribe, chat, share and chart buttons are hidden;
		// the lookups are used without null checks, so that layout must contain all four ids.
		if (getActivity().getPackageName().equals("com.example.broker.trade")) {
			View subscribe_button = v.findViewById(AppResources.IdRes.subscribe_button);
			subscribe_button.setVisibility(View.GONE);
			
			View chat = v.findViewById(AppResources.IdRes.chat);
			chat.setVisibility(View.GONE);
			
			View share = v.findViewById(AppResources.IdRes.share);
			share.setVisibility(View.GONE);
			
			View chart_button = v.findViewById(AppResources.IdRes.chart_button);
			chart_button.setVisibility(View.GONE);
		}
	}

	/**
	 * Most recent search dialog, replaced on every touch of the code input.
	 */
	SearchDialogFragment searchDialog;
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with setUIContext(null) in onPause; the cast requires the host activity to be an
		// ExtendedActivity.
		TradeSessionManager.getInstance().setUIContext((ExtendedActivity) getActivity());
		// After 800 ms, for the hard-coded package only, an empty screen gets focus on the code
		// input and loads a fixed default SHA product; getActivity is checked because the fragment
		// may have detached during the delay.
		ExtendedApplication.getInstance().postOnMainThread(800, new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null && getActivity().getPackageName().equals("com.example.broker.trade")) {
					String code = getQuote().getCode();
					if (code == null || code.equals("")) {
						getCodeInput().requestFocus();
						updateQuote("SHA", "601988");
					}
				}
			}
		});

		// With nothing loaded, the real-time flag is derived from entitlements for the exchange of
		// the quote's market: either a real-time or a snapshot entitlement sets it true.
		if (getQuote().getCode().equals("")) {
			getQuote().isRealTime =
				TradeSessionManager.getInstance().hasRealtimeEntitlement(TradeHelper.getInstance().exchangeForId(getQuote().market)) ||
				TradeSessionManager.getInstance().hasSnapshotEntitlement(TradeHelper.getInstance().exchangeForId(getQuote().market));
				
			updatePropertyList();
		}
		// Restores the streaming callback that onPause cleared.
		PriceStreamingManager.getInstance().setCallback(this);
		
		// The exchange comes from the quote when set, else from the code; the quote is
		// re-requested on resume only when there is no snapshot entitlement for that exchange.
		String code = getQuote().getCode();
		if (code != null && !code.equals("")) {
			String exchange = TradeHelper.getInstance().exchangeOfCode(code);
			if (getQuote().getExchangeCode() != null && !getQuote().getExchangeCode().equals("")) {
				exchange = getQuote().getExchangeCode();
			}
			
			if (!TradeSessionManager.getInstance().hasSnapshotEntitlement(exchange)) {
				refreshMarketInfo();
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		TradeSessionManager.getInstance().setUIContext(null);
		// Clearing the callback and dropping all subscriptions stops updates while paused;
		// onResume and updateQuote register again.
		PriceStreamingManager.getInstance().setCallback(null);

		RequestMessageBuilder.getInstance().unsubscribeAllPrices();
	}
	
	@Override
	public void onDestroyView() {
		if (quoteReceiver != null) {
			// Unregisters on the same global context used for registration; nulling the field
			// makes a second call do nothing.
			AndroidUtils.getGlobalContext().unregisterReceiver(quoteReceiver);
			quoteReceiver = null;
		}
		super.onDestroyView();
	}
	
	@Override
	protected void onInvalidCode() {
		try {
			// Falls back to the raw text in the code input, padded, with the exchange inferred
			// from that padded code.
			String code = getCodeInput().getText().toString().trim();
			code = TradeHelper.getInstance().padToFiveDigits(code);
			String exchangeCode = TradeHelper.getInstance().exchangeOfCode(code);
			updateQuote(exchangeCode, code);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void refreshMarketInfo() {
		
		try
		{
			// Padding applies only to HKEX, SHA and SZA quotes, other exchanges keep the code as
			// stored; the quote's own exchange wins over the inferred one unless it is null or
			// empty, so an SZA quote is padded and stays SZA.
			String code = getQuote().getCode().trim();
			if (getQuote().getExchangeCode() != null && (getQuote().getExchangeCode().equals("HKEX") || getQuote().getExchangeCode().equals("SHA") || getQuote().getExchangeCode().equals("SZA"))) {
				code = TradeHelper.getInstance().padToFiveDigits(code);
			}
			String exchangeCode = TradeHelper.getInstance().exchangeOfCode(code);
			if (getQuote().getExchangeCode() != null && !getQuote().getExchangeCode().toString().equals("")) {
				exchangeCode = getQuote().getExchangeCode();
			}
			
			updateQuote(exchangeCode, code);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	public void updateQuote(String exchangeCode, String stockCode) {
		// The disclaimer is shown on every call, before either price path runs.
		TradeHelper.getInstance().showDisclaimer(exchangeCode, stockCode);
		
		// Gateway path: needs a non-empty exchange and code, otherwise nothing beyond the
		// disclaimer happens; the reply arrives in onResponse2 through the third callback.
		if (TradeSessionManager.getInstance().getUserSetting().MobileGatewayPricefeedEnabled()) {
			if (exchangeCode != null && stockCode != null && !exchangeCode.equals("")  && !stockCode.equals("")) {
				TradeSessionManager.getInstance().setThirdCallback(this);
				RequestMessageBuilder.getInstance().requestMgQuote(exchangeCode, stockCode);
			}
		}
		else {
		
			new StringBuilder("----------AYQuote_updateQuote : ").append(exchangeCode).append(" ").append(stockCode);
			// Streaming path: one entry for this product; every branch below unsubscribes all
			// prices first, so only this product stays registered.
			final ArrayList<RequestMessageBuilder.ProductEntry> entries = new ArrayList<RequestMessageBuilder.ProductEntry>();
			entries.add(new RequestMessageBuilder.ProductEntry(exchangeCode, stockCode));
			
			// When the price feed may not change the product code on this screen, registration waits 500 ms on the main thread and
			// the feed is allowed to change the product code on this screen. Otherwise it runs at
			// once. entries is final so the delayed runnable can use it.
			if(!PriceStreamingManager.getInstance().shouldQuoteScreenAllowProductCodeChangeFromPriceFeed()) {
			
				// The flag turns true only inside the runnable, so another updateQuote within the
				// 500 ms still takes this branch and posts a second runnable; each one later
				// unsubscribes and registers its own entry.
				ExtendedApplication.getInstance().postOnMainThread(500, new Runnable() {
					@Override
					public void run() {
						RequestMessageBuilder.getInstance().unsubscribeAllPrices();
						PriceStreamingManager.getInstance().setShouldQuoteScreenAllowProductCodeChangeFromPriceFeed(true);
						PriceStreamingManager.getInstance().setCallback(QuoteFragment.this);
						RequestMessageBuilder.getInstance().queuePriceRegistrations(entries, false);
					}
				});
			}
			else {
				// Immediate path: same three steps as the delayed runnable, run now.
				RequestMessageBuilder.getInstance().unsubscribeAllPrices();
				PriceStreamingManager.getInstance().setCallback(this);
				RequestMessageBuilder.getInstance().queuePriceRegistrations(entries, false);
			}

		}
		
	}
	
	/**
	 * Fetched from the base-class getters on each update or gateway reply and kept for the
	 * expand-toggle listener.
	 */
	private LinearLayout bidAskExpandLayout2;
	private View bidAskBoard2;
	
	@Override
	public void onPriceUpdate(HashMap<Integer, String> parseTextQuoteToHash) {
		Quote cq = null;
		
		try {
			HashMap<Integer, String> h = parseTextQuoteToHash;

			PriceStreamingManager.getInstance();
			// The variable named timestamp holds KEY_FIELD_01, the same field later parsed as the
			// nominal price.
			String timestamp = h.get(PriceStreamingManager.KEY_FIELD_01);
			String exchange = h.get(PriceStreamingManager.KEY_EXCHANGE);
			String productCode = h.get(PriceStreamingManager.KEY_PRODUCT_CODE);
			
			this.getClass().toString();
			new StringBuilder().append(this.getClass().toString()).append(" ").append(exchange).append(" ").append(productCode).append(" ").append(timestamp);
			
			// For the hard-coded package, an update with no FIELD_01 value only shows a no-price
			// message and changes nothing else.
			if(timestamp == null && getActivity().getPackageName().equals("com.example.broker.trade")){
				UiUtils.getInstance().showMessageDialogById(getActivity(), AppResources.StringIds.msg_no_price);
			}
			else
			{
				new StringBuilder("QuoteFragment before FDURLFormat 0 ").append(exchange).append(" ").append(productCode);
				// Quote type, compared below with "QUOTE_LOCAL", "QUOTE_LOCAL_NON_BLOCK" and
				// delayedQuoteType to set the real-time and local flags.
				String tdtime = h.get(PriceStreamingManager.KEY_QUOTE_TYPE);
				// An update is processed when it matches the exchange and code of the quote on
				// screen, or whenever the price feed may change the product code; otherwise it is dropped without
				// touching the quote.
				if (exchange != null && productCode != null && (( exchange.equals(getQuote().getExchangeCode()) && productCode.equals(getQuote().getCode()) )|| PriceStreamingManager.getInstance().shouldQuoteScreenAllowProductCodeChangeFromPriceFeed())) {
			    	
					new StringBuilder("QuoteFragment before FDURLFormat 1 ").append(exchange).append(" ").append(productCode).append(" ").append(getQuote().getCode());
					// A full rebuild runs when the code differs from the one on screen, or when
					// the quote on screen is a non-blocking local quote; onProductSelected posts
					// such a quote, so the first real update for that same code still rebuilds.
					if (!productCode.equals(getQuote().getCode()) || getQuote() != null && getQuote().command.equals("QUOTE_LOCAL_NON_BLOCK")) {
						new StringBuilder("QuoteFragment before FDURLFormat ").append(exchange).append(" ").append(productCode);
						try {
							// The copy keeps the old quote's other fields; it becomes the screen
							// quote through setQuote2 and QuoteBridge, and the common path below
							// then writes live prices onto it.
							cq = new Quote(getQuote());
							cq.command = tdtime;
							
							if(!cq.command.equals("QUOTE_LOCAL_NON_BLOCK")) {
								// Real-time unless the type is delayed or QUOTE_LOCAL; a NON_BLOCK
								// type keeps the flag copied from the previous quote, e.g.
								// delayedQuoteType gives false and "QUOTE_LOCAL_NON_BLOCK" leaves
								// it as it was.
								cq.isRealTime = !tdtime.equals(PriceStreamingManager.delayedQuoteType) && !tdtime.equals("QUOTE_LOCAL");
							}
							cq.isQuoteLocal = tdtime.equals("QUOTE_LOCAL");
							
							// The hard-coded package always shows SHA and SZA quotes as not
							// real-time, whatever the feed type says.
							if (getActivity().getPackageName().equals("com.example.broker.trade") && (exchange.equals("SHA") || exchange.equals("SZA") ) ) {
								cq.isRealTime = false;
							}
							
							cq.setName(h.get(PriceStreamingManager.KEY_DESCRIPTION));
							
							cq.setCode(productCode);
							
							cq.setExchangeCode(exchange);

							// Type 2 is the default here; for HKEX the JSON "pt" field may change
							// it later.
							cq.type = 2;
							
							//--------------------------------------- for SHA & HK detection algo ---------------------------------
							cq.market = TradeHelper.getInstance().getMarketFlag(cq.getStock().getCode());
							
							// These flags are reset for every new product; only the HKEX JSON
							// reply sets them again.
							cq.isSHHK = false;
							cq.isSZHK = false;
							
							String shaProductCode = AHMapping.getInstance().shaProductCode(cq.getStock().getCode());
							String hkexProductCode = AHMapping.getInstance().hkexProductCode(cq.getStock().getCode());

							// setAShare follows whether an HKEX counterpart code exists and
							// setHShare whether an SHA counterpart exists.
							cq.setAShare(hkexProductCode != null);
							cq.setHShare(shaProductCode != null);
							
							// The suspension check is asynchronous; onResponse2 applies its answer
							// only if the quote still shows the same product.
							if(TradeSessionManager.getInstance().getUserSetting().QuoteCheckProductSuspend()) {
								TradeSessionManager.getInstance().setThirdCallback(this);
								RequestMessageBuilder.getInstance().requestProductInfo(exchange, productCode);
							}
							
							new StringBuilder("currnetQuoteAH : ").append(hkexProductCode != null).append(" ").append(shaProductCode != null).append(" ").append(cq);
										
							QuoteBridge.getInstance().setQuote(cq);
							
							setQuote2(cq);
							
							// URL built from the code, the web-service auth code and language; it
							// is fetched for HKEX products only.
							String urlStr = String.format(ExtendedApplication.quoteUrlFormat,
								cq.getCode(),
								QuoteBridge.getInstance().getLanberelWebServiceAuthCode(),
								WebServiceAuth.getInstance().getLanberelWebServiceLanguage());

							if (exchange.equals("HKEX")) {
								HttpFetcher.getInstance().enqueueGet(urlStr, new okhttp3.Callback() {
									@Override
									public void onFailure(okhttp3.Call call, IOException e) {
									}

									@Override
									public void onResponse(okhttp3.Call arg0, okhttp3.Response response) throws IOException {
										// On a non-success status the response is closed and an
										// IOException is thrown from the callback, so no field is
										// updated.
										if (!response.isSuccessful()) {
											response.close();
											throw new IOException("Unexpected code " + response);
										}

										try {
											// The body is read and parsed on the OkHttp callback
											// thread; exchange and productCode are captured
											// locals, used below to detect a product change.
											final JSONObject o = new JSONObject(new String(response.body().bytes(), "UTF-8"));
											// The fields are written on the main thread, onto the
											// current quote only while it is still this product.
											ExtendedApplication.getInstance().postOnMainThread(0, new Runnable() {
											@Override
											public void run() {
											try {
											Quote cq = getQuote();
											// E.g. if the user moves from code A to code B before
											// the reply for A arrives, the A reply is discarded
											// here.
											if (!exchange.equals(cq.getExchangeCode()) || !productCode.equals(cq.getCode())) return;
											// getString throws when a key is missing; the catch
											// below then leaves every field of this reply
											// unapplied.
											String pt = o.getString("pt");

											cq.isSHHK = "Y".equals(o.getString("sh"));
											cq.isSZHK = "Y".equals(o.getString("sz"));

											// S and E map to type 2, W to 3, C to 4; any other
											// value keeps the type already on the quote.
											if (pt.equals("S")) {
												cq.type=2;
											} else if (pt.equals("E")) {
												cq.type=2;
											} else if (pt.equals("W")) {
												cq.type=3;
											} else if (pt.equals("C")) {
												cq.type=4;
											}

											// calculate runs after every input is set so derived
											// values use this reply's numbers.
											cq.p_e = AppUtil.getDouble(o, "pe");
											cq.yield = AppUtil.getDouble(o, "y");
											cq.setMarketCap(AppUtil.getAbbreviatedNumber(o, "mc"));
											cq.month1Low = AppUtil.getDouble(o, "ml");
											cq.month1High = AppUtil.getDouble(o, "mh");
											cq.week52Low = AppUtil.getDouble(o, "yl");
											cq.week52High = AppUtil.getDouble(o, "yh");
											cq.callPrice = AppUtil.getDouble(o, "cp");
											cq.e_price = AppUtil.getDouble(o, "sp");
											cq.i_v = AppUtil.getDouble(o, "iv");
											cq.daysToExp = AppUtil.getInt(o, "dte");
											cq.isc = AppUtil.getLong(o, "isc");
											cq.egRatio = AppUtil.getDouble(o, "eg");
											cq.calculate();
											
											getClass().toString();
											new StringBuilder().append(getClass().toString()).append(" onStockDidChange ");
											
											// Already on the main thread; posting again runs
											// updatePropertyList after the current message
											// finishes.
											ExtendedApplication.getInstance().postOnMainThread(0, new Runnable() {
												@Override
												public void run() {
													updatePropertyList();
												}
											});
											} catch (Exception e) {
												e.printStackTrace();
											}
											}
											});
											
											getClass().toString();
											new StringBuilder().append(getClass().toString()).append(" onStockDidChange ");
											
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}

						// For a new product the chart image is reloaded when the exchange supports
						// charts, then the property list is refreshed.
						if(TradeSessionManager.getInstance().getUserSetting().shouldChartSupported(getQuote().getStock().getExchangeCode())){
							
							new StringBuilder("------------> ChartImageDownload ").append(getChartImageUrl(productCode));
							
							getChartView().loadImageUrl(getChartImageUrl(productCode));
						}
						updatePropertyList();
					}

					// Common path for every accepted update: live fields go onto the current
					// quote, which is the new copy if one was just set.
					Quote q = getQuote();

					q.setName(h.get(PriceStreamingManager.KEY_DESCRIPTION));

					q.setCode(productCode);
					
					q.market = TradeHelper.getInstance().getMarketFlag(q.getStock().getCode());

					// Status is overwritten only by a non-empty value, so a status set earlier,
					// such as "S" from onResponse2, survives updates without it.
					String statusString = h.get(PriceStreamingManager.KEY_FIELD_30);
					if(statusString!=null && !statusString.equals(""))
					{
						q.setStatus(statusString);
					}
					
					q.nominal = AppUtil.parseDoubleSafe(h.get(PriceStreamingManager.KEY_FIELD_01));
					q.open = AppUtil.parseDoubleSafe(h.get(PriceStreamingManager.KEY_FIELD_04));
					q.high = AppUtil.parseDoubleSafe(h.get(PriceStreamingManager.KEY_FIELD_05));
					q.low = AppUtil.parseDoubleSafe(h.get(PriceStreamingManager.KEY_FIELD_06));
					q.setVolume(h.get(PriceStreamingManager.KEY_FIELD_07));

					// A field 39 value of up to 9 characters is taken as a time and prefixed with
					// today's date in yyyy-MM-dd, e.g. "14:30:05" becomes today's date, a space
					// and "14:30:05"; longer values are used as they are, and absence falls back
					// to KEY_TIMESTAMP.
					String new_date =h.get(PriceStreamingManager.KEY_FIELD_39);
					if(new_date !=null){
						String new_datetime = "";
						if(new_date.length()<=9){
							SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ENGLISH);
							 new_datetime = timestampFormat.format( new Date().getTime() );
							 new_datetime += " ";
							 new_datetime += new_date;
						}
						else
							 new_datetime = new_date;
						q.date = new_datetime;
					}
					else
					{
						q.date = h.get(PriceStreamingManager.KEY_TIMESTAMP);
					}
					q.setTurnover(h.get(PriceStreamingManager.KEY_FIELD_08));

					// reset askBrokers, askPrices, askVolumes, bidBrokers, bidPrices, bidVolumes

					for (int i = 0; i < 11; i++) {
						q.askBrokers[i] = 0;
						q.bidBrokers[i] = 0;
						
						q.askPrices[i] = 0;
						q.bidPrices[i] = 0;
						
						q.askVolumes[i] = "";
						q.bidVolumes[i] = "";
					}
					
					bidAskExpandLayout2 = getBidaskexpandlayout();
					bidAskExpandLayout2.setVisibility(View.VISIBLE);
					
					// Level 0 holds the best ask and bid from fields 12/25 and 11/24; the
					// broker-depth strings fill the levels from 1 on.
					q.askPrices[0] = AppUtil.parseDoubleSafe(h.get(PriceStreamingManager.KEY_FIELD_12));
					q.askVolumes[0] = h.get(PriceStreamingManager.KEY_FIELD_25);
					q.bidPrices[0] = AppUtil.parseDoubleSafe(h.get(PriceStreamingManager.KEY_FIELD_11));
					q.bidVolumes[0] = h.get(PriceStreamingManager.KEY_FIELD_24);


					q.close = AppUtil.parseDoubleSafe(h.get(PriceStreamingManager.KEY_FIELD_03));
					q.lot = AppUtil.parseIntSafe(h.get(PriceStreamingManager.KEY_FIELD_09));
					
					if(!tdtime.equals("QUOTE_LOCAL_NON_BLOCK")) {	
						q.isRealTime = !tdtime.equals(PriceStreamingManager.delayedQuoteType) && !tdtime.equals("QUOTE_LOCAL");
					}
					q.isQuoteLocal = tdtime.equals("QUOTE_LOCAL");
					
					if (getActivity().getPackageName().equals("com.example.broker.trade") && (exchange.equals("SHA") || exchange.equals("SZA") ) ) {
						q.isRealTime = false;
					}
					
					// Tick steps are looked up at the best bid and the best ask prices.
					q.spreadDown = TradeHelper.getInstance().getTickSizeUpper(exchange, q.bidPrices[0]); 
					q.spreadUp = TradeHelper.getInstance().getTickSizeUpper(exchange, q.askPrices[0]); 

					{
						// Field 18 holds "@"-separated entries of "broker,price,volume", e.g.
						// "123,,2000@456,10.4,500" gives level 1 broker 123 with the best-bid
						// price from field 11 and volume "2000", and level 2 broker 456 at 10.4
						// for "500". An entry with fewer than three parts is skipped; since split
						// drops trailing empties, "123,10.5," has only two.
						String bid = h.get(PriceStreamingManager.KEY_FIELD_18);
						if (bid != null) {
							String[] parts = bid.split("@");
							if (parts != null) {
								for (int j = 1; j < 11; j++) {
									q.bidBrokers[j] = 0;
									q.bidPrices[j] = 0;
									q.bidVolumes[j] = "";
								}
								int partsLen = parts.length < 11 ? parts.length : 11;
								for (int i = 0; i < partsLen; i++) {
									String[] string = parts[i].split(",");
									if (string.length < 3) continue;
									q.bidBrokers[i + 1] = AppUtil.parseIntSafe(string[0]);
									if (i == 0 && string[1].equals("")){
										q.bidPrices[i + 1] = AppUtil.parseDoubleSafe(h.get(PriceStreamingManager.KEY_FIELD_11));
									}
									else{	
										q.bidPrices[i + 1] = AppUtil.parseDoubleSafe(string[1]);
									}
									q.bidVolumes[i + 1] = string[2];
								}
							}
						}
					}

					{
						// Same parsing for the ask side from field 19, with an empty first price
						// falling back to the best ask in field 12.
						String ask = h.get(PriceStreamingManager.KEY_FIELD_19);
						if (ask != null) {
							String[] parts = ask.split("@");
							if (parts != null) {
								for (int j = 1; j < 11; j++) {
									q.askBrokers[j] = 0;
									q.askPrices[j] = 0;
									q.askVolumes[j] = "";
								}
								int partsLen = parts.length < 11 ? parts.length : 11;
								for (int i = 0; i < partsLen; i++) {
									String[] string = parts[i].split(",");
									if (string.length < 3) continue;
									q.askBrokers[i + 1] = AppUtil.parseIntSafe(string[0]);
									if (i == 0 && string[1].equals("")){
										q.askPrices[i + 1] = AppUtil.parseDoubleSafe(h.get(PriceStreamingManager.KEY_FIELD_12));
									}
									else{	
										q.askPrices[i + 1] = AppUtil.parseDoubleSafe(string[1]);						
									}
									q.askVolumes[i + 1] = string[2];
								}
							}
						}
					}

					// Derived values are recomputed only after all prices and depth levels are
					// written.
					q.calculate();
					
					// Rewired on every update because the real-time flag can change; the handlers
					// read getQuote() at click time.
					setupBidAskClickListeners();
					
					this.getClass().toString();
					new StringBuilder().append(this.getClass().toString()).append(" Before reload data ");
					
					reloadData();
					
					this.getClass().toString();
					new StringBuilder().append(this.getClass().toString()).append(" After reload data ");
					
					if (QuoteOrderInputFragment.getSharedInstance() != null)
						new StringBuilder("updateqty : ").append(QuoteOrderInputFragment.getSharedInstance().getOrderInputModel().qty).append("<<>>").append(QuoteOrderInputFragment.getSharedInstance().getOrderInputModel().price);
					// The shared order input receives the refreshed quote and exchange after the
					// display reload.
					QuoteOrderInputFragment.updateFromQuote(exchange, q, null, false, false);
					if (QuoteOrderInputFragment.getSharedInstance() != null)
						new StringBuilder("updateqty : ").append(QuoteOrderInputFragment.getSharedInstance().getOrderInputModel().qty).append("<<>>").append(QuoteOrderInputFragment.getSharedInstance().getOrderInputModel().price);
				}
			}
		}
		catch(Exception e) {
			
			this.getClass().toString();
			new StringBuilder().append(this.getClass().toString()).append(" Exception_here , full update cannot be done ").append(e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * The exchange is inferred from the code, not read from the quote, and marketPrefix of the
	 * code is passed as the second format argument.
	 */
	private String getChartImageUrl(String productid) {
		String marketProductid = TradeHelper.getInstance().exchangeOfCode(productid);
		String selectedLang = TradeHelper.getInstance().marketPrefix(productid);
		int width = getChartView().getWidth();
		int height = getChartView().getHeight();
		// Views wider than 200 px are halved in both sides, e.g. 600x300 gives 300x150; before
		// layout both are 0 and go out as 0.
		if(width > 200){
			width = width/2;
			height = height/2;
		}
		int chartid = 0;
		int rtidx = 0;
		// rtidx is 1 only with a real-time entitlement for the inferred exchange; chartid is
		// always 0.
		if(TradeSessionManager.getInstance().hasRealtimeEntitlement(marketProductid)){
			rtidx = 1;
		}
		else{
			rtidx = 0;
		}
		return String.format(ExtendedApplication.chartImageUrlFormat, productid, selectedLang, chartid, width, height, rtidx);
	}
	
	@Override
	public void onConnectionLost() {
	}
	
	@Override
	public void onResponse2(RequestPacket requestPacket, XMLApiResponseMessage responseObject, int call_code) {
		Quote cq = null;
		
		if(responseObject==null)
		{
			return;	
		}
		if ( responseObject instanceof mg_quote_enq_response) {
			mg_quote_enq_response res = (mg_quote_enq_response) responseObject;
			
			String exchange = res.exchange_code;
			// newQuote builds the quote from the reply and the current quote; it becomes the
			// screen and bridge quote, then goes through the same board, listener, reload and
			// order-input steps as a streaming update.
			Quote q = res.newQuote(getQuote());
			setQuote2(q);
			
			QuoteBridge.getInstance().setQuote(q);
			cq = q;
			
			bidAskExpandLayout2 = getBidaskexpandlayout();
			bidAskExpandLayout2.setVisibility(View.VISIBLE);
			
			setupBidAskClickListeners();

			reloadData();
			QuoteOrderInputFragment.updateFromQuote(exchange, cq, null, false, false);

		}
		else if(responseObject instanceof product_info_enq_response){
			product_info_enq_response productInfo = (product_info_enq_response) responseObject;
			cq = getQuote();
			
			String enqExchange = productInfo.exchange_code;
			String enqProductCode = productInfo.product_code;
			
			try {
				
				// Applied only while the screen still shows the enquired exchange and code, and
				// only status "S" is written; any other status leaves the quote untouched.
				if(cq.getExchangeCode().equals(enqExchange) && cq.getCode().equals(enqProductCode)) {
					
					String status = productInfo.status;
					if(status.equals("S")) {
						cq.setStatus(status);
						updateSuspendedState();
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onShareClick(View view){
		
		super.onShareClick(view);
		
		try { 
			
			new StringBuilder("ahShareToggleImageView : base ").append(getQuote().getStock().getCode());
			
			String base = AHMapping.getInstance().hkexProductCode(getQuote().getStock().getCode());
			String shaBase = AHMapping.getInstance().shaProductCode(getQuote().getStock().getCode());
			if(base == null) base = shaBase;
			
			if(base != null) {	
				final String reloadCode = base;
				// The reload broadcast carries only the stock code, so the receiver pads it and
				// infers the exchange, 100 ms after the click.
				AndroidUtils.postToMainThreadDelayed(new Runnable() {
					@Override
					public void run() {
						AndroidUtils.getGlobalContext().sendBroadcast(AndroidUtils.createIntentWithExtra("AYQuoteReload", "AYStockCode", reloadCode));
					}
				}, 100);
			}
			
		} catch (Throwable e) { }
	}
	
	@Override
	public void onProductSelected(product_lite_response_product product) {
		try {
			// Null or blank codes are ignored; a missing exchange is inferred from the trimmed
			// code.
			String code = product.product_code;
			String exchange = product.exchange_code;
			if (code != null) {
				code = code.trim();
				if (code.length() > 0) {
					if (AppUtil.isNullOrEmpty(exchange)) {
						exchange = TradeHelper.getInstance().exchangeOfCode(code);
					}
					
					new StringBuilder("goToSearchResult : ").append(code).append(" ").append(exchange);
					// With the post-search filter only a local quote is shown; otherwise a
					// non-blocking local quote is posted at once so the product appears
					// immediately, and the real quote follows through updateQuote.
					if (TradeSessionManager.getInstance().getUserSetting().shouldApplyPriceFilterAfterSearch(exchange)) {
						PriceStreamingManager.getInstance().setCallback(this);
						HashMap<Integer, String> h = PriceStreamingManager.buildLocalQuote(exchange, code, product.name);
						PriceStreamingManager.getInstance().postUpdate(h);
						TradeHelper.getInstance().showDisclaimer(exchange, code);
					} else {
						PriceStreamingManager.getInstance().setCallback(this);
						HashMap<Integer, String> h = PriceStreamingManager.buildLocalNonBlockQuote(exchange, code, product.name);
						PriceStreamingManager.getInstance().postUpdateImmediate(h);
						updateQuote(exchange, code);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setupBidAskClickListeners() {
		// Both boards are looked up from the root view each time; when the quote is not real-time
		// the method returns before attaching listeners, leaving those from an earlier call in
		// place.
		final Quote cq = getQuote();
		
		bidAskBoard2 = getBidAskBoard();
		LinearLayout bidBoard = (LinearLayout)bidAskBoard2.getRootView().findViewById(AppResources.IdRes.bid_board);
		LinearLayout askBoard = (LinearLayout)bidAskBoard2.getRootView().findViewById(AppResources.IdRes.ask_board);
		
		if (!cq.isRealTime)
			return;
		if (bidBoard != null) {
			// Child index equals price level, so child 0 uses the best bid; every child must be a
			// TextView or the cast throws.
			for (int counter = 0; counter < bidBoard.getChildCount(); counter++) {
				final int item = counter;
				((TextView) bidBoard.getChildAt(counter)).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Quote currentQuote = getQuote();
						new StringBuilder("cq.bidPrices[counter] = ").append(currentQuote.bidPrices[item]);
						// The order input is opened only when no shared instance exists; the
						// clicked price is then passed on through setOrderPrice.
						if (QuoteOrderInputFragment.getSharedInstance() == null) {
							// A bid tap opens a buy order and an ask tap a sell order, for the
							// product on screen at click time.
							WrapperHolder.getWrapperInstance().openBuyOrder(QuoteFragment.this, getQuote().getExchangeCode(), getQuote().getCode(), getOrderInputLayoutId());
						}
						WrapperHolder.getWrapperInstance().setOrderPrice(String.valueOf(currentQuote.bidPrices[item]));
					}
				});
			}
		}
		
		if (askBoard != null) {
			for (int counter = 0; counter < askBoard.getChildCount(); counter++) {
				final int item = counter;
				((TextView) askBoard.getChildAt(counter)).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Quote currentQuote = getQuote();
						new StringBuilder("cq.askPrices[counter] = ").append(currentQuote.askPrices[item]);
						if (QuoteOrderInputFragment.getSharedInstance() == null) {
							WrapperHolder.getWrapperInstance().openSellOrder(QuoteFragment.this, getQuote().getExchangeCode(), getQuote().getCode(), getOrderInputLayoutId());
						}
						WrapperHolder.getWrapperInstance().setOrderPrice(String.valueOf(currentQuote.askPrices[item]));
					}
				});
			}
		}
		// toggles between the collapsed and the expanded bid/ask board
		if (bidAskExpandLayout2 != null) {
			// The state is read from expand_row_1: when visible, ten rows are hidden, the board is
			// set to 6 action-bar heights and the layout weight to 10; otherwise all reappear with
			// 11 heights and weight 20, e.g. 56 px gives 336 px or 616 px.
			bidAskExpandLayout2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v)
				{
					int defaultHeight = AndroidUtils.getActionBarSizePx();
					TextView tr = (TextView) bidAskBoard2.getRootView().findViewById(AppResources.IdRes.expand_row_1);
					TextView r4 = (TextView) bidAskBoard2.getRootView().findViewById(AppResources.IdRes.expand_row_2);
					TextView r5 = (TextView) bidAskBoard2.getRootView().findViewById(AppResources.IdRes.expand_row_3);
					TextView r6 = (TextView) bidAskBoard2.getRootView().findViewById(AppResources.IdRes.expand_row_4);
					
					TextView br = (TextView) bidAskBoard2.getRootView().findViewById(AppResources.IdRes.expand_row_5);
					TextView bar = (TextView) bidAskBoard2.getRootView().findViewById(AppResources.IdRes.expand_row_6);
					TextView baar = (TextView) bidAskBoard2.getRootView().findViewById(AppResources.IdRes.expand_row_7);
					TextView ba4r = (TextView) bidAskBoard2.getRootView().findViewById(AppResources.IdRes.expand_row_8);
					TextView ba5r = (TextView) bidAskBoard2.getRootView().findViewById(AppResources.IdRes.expand_row_9);
					TextView ba6r = (TextView) bidAskBoard2.getRootView().findViewById(AppResources.IdRes.expand_row_10);
					
					TextView bae = (TextView) bidAskExpandLayout2.getRootView().findViewById(AppResources.IdRes.expand_label);
					if (tr.getVisibility() == View.VISIBLE) {
						tr.setVisibility(View.GONE);
						r4.setVisibility(View.GONE);
						r5.setVisibility(View.GONE);
						r6.setVisibility(View.GONE);
						
						br.setVisibility(View.GONE);
						bar.setVisibility(View.GONE);
						baar.setVisibility(View.GONE);
						ba4r.setVisibility(View.GONE);
						ba5r.setVisibility(View.GONE);
						ba6r.setVisibility(View.GONE);
						
						ViewGroup.LayoutParams params = bidAskBoard2.getLayoutParams();
						params.height = defaultHeight * 6;
						bidAskBoard2.setLayoutParams(params);

						LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 10);
						bidAskExpandLayout2.setLayoutParams(params2);
						bae.setText(getActivity().getString(AppResources.StringIds.bid_ask_more));
					}
					else {
						tr.setVisibility(View.VISIBLE);
						r4.setVisibility(View.VISIBLE);
						r5.setVisibility(View.VISIBLE);
						r6.setVisibility(View.VISIBLE);
						
						br.setVisibility(View.VISIBLE);
						bar.setVisibility(View.VISIBLE);
						baar.setVisibility(View.VISIBLE);
						ba4r.setVisibility(View.VISIBLE);
						ba5r.setVisibility(View.VISIBLE);
						ba6r.setVisibility(View.VISIBLE);
						
						ViewGroup.LayoutParams params = bidAskBoard2.getLayoutParams();
						params.height = defaultHeight * 11;
						bidAskBoard2.setLayoutParams(params);

						LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 20);
						bidAskExpandLayout2.setLayoutParams(params2);
						bae.setText(getActivity().getString(AppResources.StringIds.bid_ask_less));
					}
				}
			});
		}
	}
}
