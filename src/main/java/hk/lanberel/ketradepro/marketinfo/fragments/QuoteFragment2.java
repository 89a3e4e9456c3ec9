/*
 * Shows a single quote for one stock and lets the user act on it. The screen holds the code and
 * name, price and change, a bid/ask board with per-level queue text, a chart area, a two-column
 * property list and a lot-to-amount calculator. onCreateView inflates the layout and wires the
 * share image. onViewCreated binds the remaining views, attaches listeners, sizes the board and
 * chart in multiples of rowHeight, hides controls in offline mode, and ends by calling
 * updatePropertyList. updatePropertyList picks the field pairs from the stock type and the
 * real-time flag, then calls reloadData, which fills every view from the quote field and finishes
 * with updateSuspendedState. The quote, propertyPairs, lotSize and nominalPrice fields are the
 * state these methods share, and the view fields are null until onViewCreated has run.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hk.lanberel.ketradepro.AppResources.ArrayIds;
import hk.lanberel.ketradepro.AppResources.LayoutIds;
import hk.lanberel.ketradepro.AppResources.StringIds;
import hk.lanberel.ketradepro.AppResources.ViewIds;
import hk.lanberel.ketradepro.WrapperHolder;
import hk.lanberel.ketradepro.marketinfo.AppSettings;
import hk.lanberel.ketradepro.marketinfo.ColorPalette;
import hk.lanberel.ketradepro.marketinfo.MarketInfoEnums.FinancialTab;
import hk.lanberel.ketradepro.marketinfo.MarketInfoEnums.NavPage;
import hk.lanberel.ketradepro.marketinfo.MarketInfoEnums.NewsCategory;
import hk.lanberel.ketradepro.marketinfo.MarketInfoEnums.QuoteField;
import hk.lanberel.ketradepro.marketinfo.adapter.QuotePropertyAdapter;
import hk.lanberel.ketradepro.marketinfo.models.Quote;
import hk.lanberel.ketradepro.marketinfo.models.Stock;
import hk.lanberel.ketradepro.marketinfo.util.AndroidUtils;
import hk.lanberel.ketradepro.marketinfo.util.FormatUtils;
import hk.lanberel.ketradepro.marketinfo.util.InputValidator;
import hk.lanberel.ketradepro.marketinfo.views.ChartView;
import hk.lanberel.ketradepro.marketinfo.views.ListViewInScrollView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Subclasses reach the quote, the code input, the chart and the order layout id through the
 * protected accessors, and can react to a submitted code by overriding onInvalidCode.
 */
public class QuoteFragment2 extends BaseFragment
{
    private TextView codeNameView;

    private ImageView marketIconView;
    private TextView priceView;
    private View priceBackground;
    private TextView changeView;
    private TextView changePercentView;
    private TextView statusView;
    /**
     * Typing is limited to digits and letters by a filter set in onViewCreated, and the field is
     * emptied each time it gains focus.
     */
    private EditText codeInput;
    private ImageView shareImageView;

    /**
     * Its rows come from propertyAdapter, which renders the pairs held in propertyPairs.
     */
    private ListViewInScrollView propertyList;
    private QuotePropertyAdapter propertyAdapter;

    /**
     * Visible only for real-time quotes. For other quotes updatePropertyList sets it INVISIBLE, so
     * it still takes its layout space.
     */
    private View bidAskBoardLayout;
    private View bidAskBoard;
    /**
     * Its top margin is moved by updatePropertyList to sit under the board (6 rows) or under the
     * chart (5 rows). Offline mode hides it entirely.
     */
    private View propertyContainer;

    /**
     * Held as a plain View and cast only in getChartView. Its height is fixed at five rows in
     * onViewCreated.
     */
    private View chartView;

    private TextView bidPriceView;
    private TextView askPriceView;
    /**
     * Each child must be a TextView. Child i shows level i of quote.bidBrokers and bidVolumeAt, so
     * the quote arrays must have at least as many entries as there are children.
     */
    private LinearLayout bidBrokerLayout;
    private LinearLayout askBrokerLayout;
    /**
     * Set to GONE in onViewCreated. The setter below only swaps the reference and leaves
     * visibility and the view tree as they are.
     */
    private LinearLayout bidAskExpandLayout;

    /**
     * Null until onViewCreated. Every text change, including the clears done on focus and in
     * reloadData, recomputes the amount shown in lotTextView.
     */
    private EditText lotEditText = null;

    private TextView lotTextView = null;

    /**
     * These getters return null if called before onViewCreated has bound the views.
     */
    public View getLotEditText(){
        return this.lotEditText;
    }
    public View getLotTextView(){
        return this.lotTextView;
    }

    public View getBidAskBoardLayout(){
        return this.bidAskBoardLayout;
    }
    public View getBidAskBoard(){
        return this.bidAskBoard;
    }

    /**
     * Returns whichever layout was last bound in onViewCreated or passed to the setter.
     */
    public LinearLayout getBidaskexpandlayout()
    {
        return bidAskExpandLayout;
    }
    public void setBidaskexpandlayout(LinearLayout bidaskexpandlayout)
    {
        this.bidAskExpandLayout = bidaskexpandlayout;
    }

    /**
     * The buy, sell, watchlist and info handlers all read the quote through this field at click
     * time, so they always act on the current quote.
     */
    protected final Quote getQuote()
    {
        return quote;
    }

    /**
     * Only replaces the field. No view is refreshed until updatePropertyList or reloadData is
     * called, and reloadData passes this new quote to the adapter through setData.
     */
    protected final void setQuote2(Quote quote)
    {
        this.quote = quote;
    }

    /**
     * Returns -1 until onViewCreated has stored the layout id.
     */
    protected final int getOrderInputLayoutId(){
        return orderInputLayoutId;
    }
    protected final EditText getCodeInput()
    {
        return codeInput;
    }
    /**
     * The cast throws ClassCastException if the view bound to chartView is not a ChartView.
     */
    protected final ChartView getChartView()
    {
        return (ChartView)chartView;
    }

    /**
     * Starts as a fresh Quote. reloadData treats an empty stock code as "no quote" and blanks the
     * screen.
     */
    private Quote quote = new Quote();
    /**
     * Cleared and refilled in place by updatePropertyList, then handed to the adapter again
     * through setData in reloadData.
     */
    private ArrayList<Quote.PropertyPair> propertyPairs = new ArrayList<Quote.PropertyPair>();
    /**
     * Read once when the fragment is constructed. The board is 6 rows tall, the chart 5 rows, and
     * the property container's margin is 5 or 6 rows; with rowHeight 168 px the board is 1008 px
     * and the chart 840 px.
     */
    private int rowHeight = AndroidUtils.getActionBarSizePx();


    /**
     * Copied from quote.lot in reloadData and set to 0 when no code is loaded. updateTotalAmount
     * shows an amount only when this is above 0.
     */
    private int lotSize = 1;
    /**
     * Copied from quote.nominal in reloadData. Zero or below makes updateTotalAmount show the
     * empty amount.
     */
    private double nominalPrice = 0;
    /**
     * Stays -1 until onViewCreated sets it. The buy and sell handlers pass it to the wrapper.
     */
    private int orderInputLayoutId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
    }

    /**
     * The view is inflated without attaching it to the container, because the fragment framework
     * attaches it. All other binding waits for onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.quoteLayout, container, false);
        shareImageView = ((ImageView)view.findViewById(ViewIds.shareImage));
        shareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onShareClick(view);
            }
        });
        return view;
    }


    public void onShareClick(View view)
    {
        String extras = "ahShareToggleImageView : " + quote.getStock().getCode();
    }

    /**
     * Order matters here. The layout id is stored and registered first, then the views are bound,
     * listeners and the adapter are set, sizes are applied, and offline hiding runs.
     * updatePropertyList comes last, since it and reloadData use every bound view.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        String extras = "setNameValueWithProperty 1 : " + AppSettings.getInstance().getquoteTitlefontSize() + " " + AppSettings.getInstance().getquoteValuefontSize();
        orderInputLayoutId = ViewIds.orderInputLayout;
        // The same id is later passed again to openBuyOrder and openSellOrder by the button
        // handlers.
        WrapperHolder.getWrapperInstance().setOrderInputLayoutID(orderInputLayoutId);

        codeNameView = (TextView)view.findViewById(ViewIds.codeName);
        marketIconView = (ImageView)view.findViewById(ViewIds.marketIcon);

        priceView = (TextView)view.findViewById(ViewIds.price);
        priceBackground = view.findViewById(ViewIds.priceBackground);
        changeView = (TextView)view.findViewById(ViewIds.change);
        changePercentView = (TextView)view.findViewById(ViewIds.changePercent);

        lotEditText = (EditText)view.findViewById(ViewIds.lotEdit);
        lotTextView = (TextView)view.findViewById(ViewIds.lotText);
        statusView = (TextView)view.findViewById(ViewIds.status);
        codeInput = (EditText)view.findViewById(ViewIds.codeInput);
        // Both fields start empty, so a recreated view never shows an old code or amount.
        codeInput.setText("");
        lotTextView.setText("");
        AndroidUtils.setEditTextFilterDigitAndLetter(codeInput);

        // Only afterTextChanged does work. Every change, typed or set in code, recomputes the
        // total through updateTotalAmount.
        lotEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                updateTotalAmount();
            }
        });
        // Gaining focus clears the lot field. That clear fires the watcher above, which with a lot
        // of 0 shows the empty amount.
        lotEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                {
                    lotEditText.setText("");
                }
            }
        });
        codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                {
                    codeInput.setText("");
                }
            }
        });
        // Fires on the IME search action or on an Enter key event. For IME actions event can be
        // null, hence the null check, and && binds tighter than ||, so the null check guards only
        // the key test.
        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int action, KeyEvent event) {
                if (action == EditorInfo.IME_ACTION_SEARCH ||
                        event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // Hide keyboard thing
                    AndroidUtils.hideKeyboard(codeInput);

                    // Check if empty text
                    String searchInput = codeInput.getText().toString();
                    // Empty input returns false, so the event is not consumed and default editor
                    // handling continues.
                    if (InputValidator.isEmpty(searchInput)) {
                        return false;
                    } else {
                        // Non-empty input goes to the onInvalidCode hook, which does nothing here.
                        // Focus is then dropped and true consumes the event.
                        onInvalidCode();
                        codeInput.clearFocus();
                    }

                    return true;
                }
                return false;
            }
        });
        view.findViewById(ViewIds.infoButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String [] shortmenus = (getActivity().getResources().getStringArray(ArrayIds.infoItemsShort));

                // Demo mode offers the full item list in a dialog. Otherwise no dialog is shown
                // and the click goes straight to company news.
                String[] items = AppSettings.getInstance().demoMode ? getActivity().getResources().getStringArray(ArrayIds.infoItemsFull) : getActivity().getResources().getStringArray(ArrayIds.infoItemsShort);
                if(AppSettings.getInstance().demoMode)
                {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(StringIds.infoMenuTitle)
                            .setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Nothing happens for an item when no stock code is loaded, so
                                    // none of the broadcasts below are sent with an empty code.
                                    if (quote == null || InputValidator.isEmpty(quote.getStock().getCode()))
                                    {
                                        return;
                                    }

                                    final String stockCode = quote.getStock().getCode();

                                    // Items 0, 1, 3, 4 and 5 use the same two steps. A first
                                    // broadcast switches the centre page, then a second broadcast
                                    // carrying the sub-tab and stock code is posted on the main
                                    // thread 100 ms later, so it always comes after the page
                                    // switch.
                                    if(which == 0)
                                    {
                                        Intent intent = AndroidUtils.createIntentWithExtra("CenterTabAction", "TabItemKey", NavPage.CoInfo);
                                        AndroidUtils.getGlobalContext().sendBroadcast(intent);
                                        AndroidUtils.postToMainThreadDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Item 0 opens the Profile tab of company info for
                                                // the stock.
                                                Intent intent = AndroidUtils.createIntentWithSerializableAndString("CoInfoTabAction", "TabItemKey", FinancialTab.Profile, "StockCodeKey", stockCode);
                                                AndroidUtils.getGlobalContext().sendBroadcast(intent);

                                            }
                                        }, 100);
                                    }
                                    else if(which == 1)
                                    {
                                        Intent intent = AndroidUtils.createIntentWithExtra("CenterTabAction", "TabItemKey", NavPage.News);
                                        AndroidUtils.getGlobalContext().sendBroadcast(intent);
                                        AndroidUtils.postToMainThreadDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Item 1 opens Company news for the stock.
                                                Intent intent = AndroidUtils.createIntentWithSerializableAndString("NewsTabAction", "TabItemKey", NewsCategory.Company, "StockCodeKey", stockCode);
                                                AndroidUtils.getGlobalContext().sendBroadcast(intent);

                                            }
                                        }, 100);
                                    }
                                    else if(which == 2)
                                    {
                                        // Item 2 only switches to the Industry page. No follow-up
                                        // broadcast and no stock code are sent.
                                        Intent intent = AndroidUtils.createIntentWithExtra("CenterTabAction", "TabItemKey", NavPage.Industry);
                                        AndroidUtils.getGlobalContext().sendBroadcast(intent);
                                    }
                                    else if(which == 3)
                                    {
                                        Intent intent = AndroidUtils.createIntentWithExtra("CenterTabAction", "TabItemKey", NavPage.CoInfo);
                                        AndroidUtils.getGlobalContext().sendBroadcast(intent);
                                        AndroidUtils.postToMainThreadDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Items 3, 4 and 5 open the Dividend,
                                                // RelatedWarrants and RelatedCBBCs tabs of company
                                                // info.
                                                Intent intent = AndroidUtils.createIntentWithSerializableAndString("CoInfoTabAction", "TabItemKey", FinancialTab.Dividend, "StockCodeKey", stockCode);
                                                AndroidUtils.getGlobalContext().sendBroadcast(intent);

                                            }
                                        }, 100);

                                    }
                                    else if(which == 4)
                                    {
                                        Intent intent = AndroidUtils.createIntentWithExtra("CenterTabAction", "TabItemKey", NavPage.CoInfo);
                                        AndroidUtils.getGlobalContext().sendBroadcast(intent);
                                        AndroidUtils.postToMainThreadDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Intent intent = AndroidUtils.createIntentWithSerializableAndString("CoInfoTabAction", "TabItemKey", FinancialTab.RelatedWarrants, "StockCodeKey", stockCode);
                                                AndroidUtils.getGlobalContext().sendBroadcast(intent);

                                            }
                                        }, 100);

                                    }
                                    else if(which == 5)
                                    {
                                        Intent intent = AndroidUtils.createIntentWithExtra("CenterTabAction", "TabItemKey", NavPage.CoInfo);
                                        AndroidUtils.getGlobalContext().sendBroadcast(intent);
                                        AndroidUtils.postToMainThreadDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Intent intent = AndroidUtils.createIntentWithSerializableAndString("CoInfoTabAction", "TabItemKey", FinancialTab.RelatedCBBCs, "StockCodeKey", stockCode);
                                                AndroidUtils.getGlobalContext().sendBroadcast(intent);

                                            }
                                        }, 100);

                                    }

                                }
                            })
                            .create()
                            .show();
                }
                else
                {
                    // The non-demo path uses the same empty-code guard before going to Company
                    // news.
                    if (quote == null || InputValidator.isEmpty(quote.getStock().getCode()))
                    {
                        return;
                    }
                    final String stockCode = quote.getStock().getCode();

                        Intent intent = AndroidUtils.createIntentWithExtra("CenterTabAction", "TabItemKey", NavPage.News);
                        AndroidUtils.getGlobalContext().sendBroadcast(intent);
                        AndroidUtils.postToMainThreadDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = AndroidUtils.createIntentWithSerializableAndString("NewsTabAction", "TabItemKey", NewsCategory.Company, "StockCodeKey", stockCode);
                                AndroidUtils.getGlobalContext().sendBroadcast(intent);

                            }
                        }, 100);
                }

            }
        });
        view.findViewById(ViewIds.watchlistButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the exchange code and code of the current quote. Unlike the info button,
                // there is no empty-code check here.
                WrapperHolder.getWrapperInstance().addToWatchlist(getQuote().getExchangeCode(), getQuote().getCode());
            }
        });
        view.findViewById(ViewIds.buyButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String extras = "QuoteFragmentbuybuybuy : " + getOrderInputLayoutId();
                // Passes this fragment and the layout id from onViewCreated. The sell handler
                // below does the same through openSellOrder.
                WrapperHolder.getWrapperInstance().openBuyOrder(QuoteFragment2.this, getQuote().getExchangeCode(), getQuote().getCode(), getOrderInputLayoutId());
            }
        });
        view.findViewById(ViewIds.sellButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String extras = "QuoteFragmentsellsellsell: " + getOrderInputLayoutId();
                WrapperHolder.getWrapperInstance().openSellOrder(QuoteFragment2.this, getQuote().getExchangeCode(), getQuote().getCode(), getOrderInputLayoutId());
            }
        });

        // Looked up again so offline mode can hide both buttons further down.
        View img = view.findViewById(ViewIds.infoButton);
        View img1 = view.findViewById(ViewIds.watchlistButton);

        propertyList = (ListViewInScrollView) view.findViewById(ViewIds.propertyList);
        // Built with the current quote and the shared pair list. reloadData updates both through
        // setData.
        propertyAdapter = new QuotePropertyAdapter(quote, propertyPairs);
        propertyList.setAdapter(propertyAdapter);

        bidAskBoardLayout = view.findViewById(ViewIds.bidAskBoardLayout);
        bidAskBoard = view.findViewById(ViewIds.bidAskBoard);
        propertyContainer = view.findViewById(ViewIds.propertyContainer);
        chartView = view.findViewById(ViewIds.chartView);
        bidPriceView = (TextView)view.findViewById(ViewIds.bidPriceView);
        askPriceView = (TextView)view.findViewById(ViewIds.askPriceView);
        bidAskExpandLayout = (LinearLayout)view.findViewById(ViewIds.bidAskExpandLayout);

        String extras1 = "setNameValueWithProperty : " + AppSettings.getInstance().getquoteTitlefontSize() + " " + AppSettings.getInstance().getquoteValuefontSize();
        // Font sizes come from AppSettings and are applied in SP, so they scale with the user's
        // text size setting.
        bidPriceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppSettings.getInstance().getquoteValuefontSize());
        askPriceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppSettings.getInstance().getquoteValuefontSize());
        bidBrokerLayout = (LinearLayout)view.findViewById(ViewIds.bidBrokerLayout);
        askBrokerLayout = (LinearLayout)view.findViewById(ViewIds.askBrokerLayout);

        // Worked example: with rowHeight 168 px, the board is set to 1008 px and the chart to 840
        // px.
        ViewGroup.LayoutParams bidLp = bidAskBoard.getLayoutParams();
        bidLp.height = rowHeight * 6;
        bidAskBoard.setLayoutParams(bidLp);
        ViewGroup.LayoutParams lp = chartView.getLayoutParams();
        lp.height = rowHeight * 5;
        chartView.setLayoutParams(lp);
        bidAskExpandLayout.setVisibility(View.GONE);


        // Offline mode hides the info and watchlist buttons and the property list. The null checks
        // let layouts that lack these views still work.
        if(AppSettings.getInstance().offlineMode)
        {
            if(img != null)
            {
                img.setVisibility(View.GONE);
            }
            if(img1 != null)
            {
                img1.setVisibility(View.GONE);
            }
            if(propertyContainer != null)
            {
                propertyContainer.setVisibility(View.GONE);
            }
        }


        // Fills the list and, through reloadData, every other view from the current quote.
        updatePropertyList();
    }


    /**
     * Hook for subclasses, called when a non-empty code is submitted from codeInput.
     */
    protected void onInvalidCode(){}


    /**
     * Chooses the pairs by stock type: 1 keeps the current list, 3 and 4 and every other type each
     * split on quote.isRealTime. Real-time shows the board and puts the list 6 rows down.
     * Otherwise the board is hidden and the list sits 5 rows down. reloadData runs for every type.
     */
    public final void updatePropertyList() {
        if (((Stock) quote.getStock()).type == 1 ) {
            // Stock type 1 keeps the current property list
        }
        else if (((Stock)quote.getStock()).type == 3 ) {
            if (quote.isRealTime)
            {
                bidAskBoardLayout.setVisibility(View.VISIBLE);
                // The cast needs the container to sit in a RelativeLayout. Any other parent throws
                // ClassCastException.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)propertyContainer.getLayoutParams();
                // The margin equals the board height set in onViewCreated. With rowHeight 168 px
                // the list starts at 1008 px.
                lp.setMargins(0, rowHeight * 6, 0, 0);
                propertyContainer.setLayoutParams(lp);
                // Twelve pairs. The first six fill only the left column and the last six only the
                // right, with Unknown in the other column. Bid1Price and Ask1Price are left out
                // because the board is visible.
                Quote.PropertyPair[] P = new Quote.PropertyPair[]{
                        new Quote.PropertyPair(QuoteField.Low_High, QuoteField.Unknown),
                        new Quote.PropertyPair(QuoteField.Close_Open, QuoteField.Unknown),
                        new Quote.PropertyPair(QuoteField.Volume, QuoteField.Unknown),
                        new Quote.PropertyPair(QuoteField.Turnover, QuoteField.Unknown),
                        new Quote.PropertyPair(QuoteField.Spread, QuoteField.Unknown),
                        new Quote.PropertyPair(QuoteField.Lot, QuoteField.Unknown),

                        new Quote.PropertyPair(QuoteField.Unknown, QuoteField.I_V),
                        new Quote.PropertyPair(QuoteField.Unknown, QuoteField.E_Price),

                        new Quote.PropertyPair(QuoteField.Unknown, QuoteField.DaystoExp),
                        new Quote.PropertyPair(QuoteField.Unknown, QuoteField.EGRatio),

                        new Quote.PropertyPair(QuoteField.Unknown, QuoteField.Week52Low),
                        new Quote.PropertyPair(QuoteField.Unknown, QuoteField.Week52High),
                };

                // The list is refilled in place. Setting the adapter again makes the ListView drop
                // its rows and read the new contents.
                propertyPairs.clear();
                propertyPairs.addAll(Arrays.asList(P));
                propertyList.setAdapter(propertyAdapter);
            } else {
                // INVISIBLE rather than GONE, so the hidden board still takes layout space.
                bidAskBoardLayout.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)propertyContainer.getLayoutParams();
                // Five rows matches the chart height set in onViewCreated.
                lp.setMargins(0, rowHeight * 5, 0, 0);
                propertyContainer.setLayoutParams(lp);
                // Online non-real-time for type 3 gives eleven pairs, starting with
                // Bid1Price/Ask1Price. In offline mode only the first four pairs are kept.
                Quote.PropertyPair[] P = !AppSettings.getInstance().offlineMode ?
                        new Quote.PropertyPair[]{
                                new Quote.PropertyPair(QuoteField.Bid1Price, QuoteField.Ask1Price),
                                new Quote.PropertyPair(QuoteField.Low_High, QuoteField.Close_Open),
                                new Quote.PropertyPair(QuoteField.Volume, QuoteField.Turnover),
                                new Quote.PropertyPair(QuoteField.Spread, QuoteField.Lot),

                                new Quote.PropertyPair(QuoteField.P_E, QuoteField.Yield),
                                new Quote.PropertyPair(QuoteField.Unknown, QuoteField.I_V),

                                new Quote.PropertyPair(QuoteField.Unknown, QuoteField.E_Price),
                                new Quote.PropertyPair(QuoteField.Unknown, QuoteField.DaystoExp),

                                new Quote.PropertyPair(QuoteField.Unknown, QuoteField.EGRatio),
                                new Quote.PropertyPair(QuoteField.Unknown, QuoteField.Week52Low),

                                new Quote.PropertyPair(QuoteField.Unknown, QuoteField.Week52High)
                        } :
                        new Quote.PropertyPair[]{
                                new Quote.PropertyPair(QuoteField.Bid1Price, QuoteField.Ask1Price),
                                new Quote.PropertyPair(QuoteField.Low_High, QuoteField.Close_Open),
                                new Quote.PropertyPair(QuoteField.Volume, QuoteField.Turnover),
                                new Quote.PropertyPair(QuoteField.Spread, QuoteField.Lot)
                        };
                propertyPairs.clear();
                propertyPairs.addAll(Arrays.asList(P));
                propertyList.setAdapter(propertyAdapter);
            }
        }
        else if (((Stock)quote.getStock()).type == 4 ) {
            if (quote.isRealTime)
            {
                bidAskBoardLayout.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)propertyContainer.getLayoutParams();
                lp.setMargins(0, rowHeight * 6, 0, 0);
                propertyContainer.setLayoutParams(lp);
                // Type 4 matches type 3 except that CallPrice replaces I_V.
                Quote.PropertyPair[] P = new Quote.PropertyPair[]{
                        new Quote.PropertyPair(QuoteField.Low_High, QuoteField.Unknown),
                        new Quote.PropertyPair(QuoteField.Close_Open, QuoteField.Unknown),
                        new Quote.PropertyPair(QuoteField.Volume, QuoteField.Unknown),
                        new Quote.PropertyPair(QuoteField.Turnover, QuoteField.Unknown),
                        new Quote.PropertyPair(QuoteField.Spread, QuoteField.Unknown),
                        new Quote.PropertyPair(QuoteField.Lot, QuoteField.Unknown),

                        new Quote.PropertyPair(QuoteField.Unknown, QuoteField.CallPrice),
                        new Quote.PropertyPair(QuoteField.Unknown, QuoteField.E_Price),

                        new Quote.PropertyPair(QuoteField.Unknown, QuoteField.DaystoExp),
                        new Quote.PropertyPair(QuoteField.Unknown, QuoteField.EGRatio),

                        new Quote.PropertyPair(QuoteField.Unknown, QuoteField.Week52Low),
                        new Quote.PropertyPair(QuoteField.Unknown, QuoteField.Week52High),
                };

                propertyPairs.clear();
                propertyPairs.addAll(Arrays.asList(P));
                propertyList.setAdapter(propertyAdapter);
            } else {
                bidAskBoardLayout.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)propertyContainer.getLayoutParams();
                lp.setMargins(0, rowHeight * 5, 0, 0);
                propertyContainer.setLayoutParams(lp);
                // Eleven pairs online, with CallPrice in place of I_V. Offline keeps the same four
                // pairs as type 3.
                Quote.PropertyPair[] P = !AppSettings.getInstance().offlineMode ?
                        new Quote.PropertyPair[]{
                                new Quote.PropertyPair(QuoteField.Bid1Price, QuoteField.Ask1Price),
                                new Quote.PropertyPair(QuoteField.Low_High, QuoteField.Close_Open),
                                new Quote.PropertyPair(QuoteField.Volume, QuoteField.Turnover),
                                new Quote.PropertyPair(QuoteField.Spread, QuoteField.Lot),

                                new Quote.PropertyPair(QuoteField.P_E, QuoteField.Yield),
                                new Quote.PropertyPair(QuoteField.Unknown, QuoteField.CallPrice),

                                new Quote.PropertyPair(QuoteField.Unknown, QuoteField.E_Price),
                                new Quote.PropertyPair(QuoteField.Unknown, QuoteField.DaystoExp),

                                new Quote.PropertyPair(QuoteField.Unknown, QuoteField.EGRatio),
                                new Quote.PropertyPair(QuoteField.Unknown, QuoteField.Week52Low),

                                new Quote.PropertyPair(QuoteField.Unknown, QuoteField.Week52High)
                        } :
                        new Quote.PropertyPair[]{
                                new Quote.PropertyPair(QuoteField.Bid1Price, QuoteField.Ask1Price),
                                new Quote.PropertyPair(QuoteField.Low_High, QuoteField.Close_Open),
                                new Quote.PropertyPair(QuoteField.Volume, QuoteField.Turnover),
                                new Quote.PropertyPair(QuoteField.Spread, QuoteField.Lot)
                        };
                propertyPairs.clear();
                propertyPairs.addAll(Arrays.asList(P));
                propertyList.setAdapter(propertyAdapter);
            }
        }
        else {
            if (quote.isRealTime)
            {
                bidAskBoardLayout.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)propertyContainer.getLayoutParams();
                lp.setMargins(0, rowHeight * 6, 0, 0);
                propertyContainer.setLayoutParams(lp);
                // Other types get eleven pairs in real time: six left-only, then P_E, Yield,
                // Month1Low_High, Week52Low_High and MarketCap on the right.
                Quote.PropertyPair[] P = new Quote.PropertyPair[]{
                        new Quote.PropertyPair(QuoteField.Low_High, QuoteField.Unknown),
                        new Quote.PropertyPair(QuoteField.Close_Open, QuoteField.Unknown),
                        new Quote.PropertyPair(QuoteField.Volume, QuoteField.Unknown),
                        new Quote.PropertyPair(QuoteField.Turnover, QuoteField.Unknown),
                        new Quote.PropertyPair(QuoteField.Spread, QuoteField.Unknown),
                        new Quote.PropertyPair(QuoteField.Lot, QuoteField.Unknown),

                        new Quote.PropertyPair(QuoteField.Unknown, QuoteField.P_E),
                        new Quote.PropertyPair(QuoteField.Unknown, QuoteField.Yield),

                        new Quote.PropertyPair(QuoteField.Unknown, QuoteField.Month1Low_High),
                        new Quote.PropertyPair(QuoteField.Unknown, QuoteField.Week52Low_High),

                        new Quote.PropertyPair(QuoteField.Unknown, QuoteField.MarketCap),
                };

                propertyPairs.clear();
                propertyPairs.addAll(Arrays.asList(P));
                propertyList.setAdapter(propertyAdapter);
            } else {
                bidAskBoardLayout.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)propertyContainer.getLayoutParams();
                lp.setMargins(0, rowHeight * 5, 0, 0);
                propertyContainer.setLayoutParams(lp);
                // Ten pairs online, splitting Month1 into Low and High rows and ending with
                // MarketCap. Offline keeps the same four pairs as the other types.
                Quote.PropertyPair[] P = !AppSettings.getInstance().offlineMode ?
                        new Quote.PropertyPair[]{
                                new Quote.PropertyPair(QuoteField.Bid1Price, QuoteField.Ask1Price),
                                new Quote.PropertyPair(QuoteField.Low_High, QuoteField.Close_Open),
                                new Quote.PropertyPair(QuoteField.Volume, QuoteField.Turnover),
                                new Quote.PropertyPair(QuoteField.Spread, QuoteField.Lot),

                                new Quote.PropertyPair(QuoteField.P_E, QuoteField.Yield),
                                new Quote.PropertyPair(QuoteField.Unknown, QuoteField.Month1Low),

                                new Quote.PropertyPair(QuoteField.Unknown, QuoteField.Month1High),
                                new Quote.PropertyPair(QuoteField.Unknown, QuoteField.Week52Low),

                                new Quote.PropertyPair(QuoteField.Unknown, QuoteField.Week52High),
                                new Quote.PropertyPair(QuoteField.Unknown, QuoteField.MarketCap),
                        } :
                        new Quote.PropertyPair[]{
                                new Quote.PropertyPair(QuoteField.Bid1Price, QuoteField.Ask1Price),
                                new Quote.PropertyPair(QuoteField.Low_High, QuoteField.Close_Open),
                                new Quote.PropertyPair(QuoteField.Volume, QuoteField.Turnover),
                                new Quote.PropertyPair(QuoteField.Spread, QuoteField.Lot)
                        };
                propertyPairs.clear();
                propertyPairs.addAll(Arrays.asList(P));
                propertyList.setAdapter(propertyAdapter);
            }
        }

        // Runs after the pairs are chosen, so the adapter gets the new list in the same pass.
        reloadData();
    }

    /**
     * Fills every view from the quote field. An empty code blanks the screen, otherwise the price,
     * notice, bid/ask and queue levels are shown. Then the pairs go to the adapter, and the
     * suspended state is applied last so it can override the price.
     */
    @Override
    public void reloadData() {
        // Resets the price color so a red suspended color does not carry over when the quote is no
        // longer suspended.
        priceView.setTextColor(Color.WHITE);

        // Bid/Ask
        SpannableStringBuilder bidSsb = new SpannableStringBuilder(getActivity().getString(StringIds.bidLabel));
        SpannableStringBuilder askSsb = new SpannableStringBuilder(getActivity().getString(StringIds.askLabel));

        // No stock code means no quote, so every text is cleared and only the bare bid/ask labels
        // are shown further down.
        if (InputValidator.isEmpty(quote.getStock().getCode()))
        {
            codeNameView.setText("");
            marketIconView.setImageDrawable(null);
            priceView.setText("");
            priceBackground.setBackground(null);
            changeView.setText("");
            changePercentView.setText("");
            // Clearing the lot field fires the watcher, which shows the empty amount. Zeroing
            // lotSize and nominalPrice keeps any later typing showing the empty amount too.
            lotEditText.setText("");
            lotTextView.setText("");
            statusView.setText("");
            lotSize = 0;
            nominalPrice = 0;
            // Clears every queue level. Each child is cast to TextView.
            for (int i = 0; i < bidBrokerLayout.getChildCount(); ++i) {
                ((TextView) bidBrokerLayout.getChildAt(i)).setText("");

            }
            for (int i = 0; i < askBrokerLayout.getChildCount(); ++i) {
                ((TextView)askBrokerLayout.getChildAt(i)).setText("");

            }

        }
        else
        {
            // The code and the name are joined by two spaces.
            codeNameView.setText(String.format("%s  %s", quote.getStock().getCode(), quote.getStock().getName()));
            marketIconView.setImageDrawable(ColorPalette.getInstance().getMarketIcon(quote.getStock()));
            shareImageView.setImageDrawable(ColorPalette.getInstance().getShareTypeIcon(quote.getStock()));


            // The price and change are shown only when both nominal and close are above 0.
            // Otherwise these views and the price background are blanked.
            if(quote.nominal > 0 && quote.close > 0)
            {
                priceView.setText(FormatUtils.formatThreeDecimalsOrBlank(quote.nominal));
                // The format forces a sign and two decimals, and %% prints a literal percent sign:
                // change 0.5 gives "+0.50" and changePer 5 gives "(+5.00%)".
                changeView.setText(String.format("%+.2f", quote.change));
                changePercentView.setText(String.format("(%+.2f%%)", quote.changePer));

                // Text colors
                final int textColor = ColorPalette.getInstance().riseFallColor(quote.change);
                priceView.setTextColor(textColor);

                // Icon
                final int iconRes = ColorPalette.getInstance().riseFallIconRes(quote.change);
                priceBackground.setBackgroundResource(iconRes);

                // Both change texts stay black whatever the direction. Only the price takes the
                // rise/fall color.
                changeView.setTextColor(Color.BLACK);
                changePercentView.setTextColor(Color.BLACK);
            }
            else
            {
                priceView.setText("");
                changeView.setText("");
                changePercentView.setText("");
                priceBackground.setBackground(null);
            }


            // Copies the quote's lot and nominal for the calculator, then recomputes the amount
            // from the lot count already typed.
            lotSize = quote.lot;
            nominalPrice = quote.nominal;
            updateTotalAmount();

            // Starts from the real-time or delayed notice according to quote.isRealTime.
            String notice = quote.isRealTime ? getActivity().getString(StringIds.realtimeQuoteNotice) : getActivity().getString(StringIds.delayedQuoteNotice);
            String extras = "LicenseTypeRealtimeSnapshot 1 : "  + AppSettings.getInstance().getLicenseType();

            // When the wrapper reports a snapshot entitlement for this exchange and a date is
            // present, the date is added on a new line.
            if (WrapperHolder.getWrapperInstance().hasSnapshotEntitlement(quote.getExchangeCode())) {

                if (quote.date != null) {
                    extras = "LicenseTypeRealtimeSnapshot 2 : " + AppSettings.getInstance().getLicenseType();
                    notice += ("\n" + quote.date);
                }
            }

            String mPackageName = getActivity().getPackageName();
            // For this one package name, SHA and SZA quotes always show the real-time notice
            // followed by the date when present. This replaces the notice chosen above, whatever isRealTime is.
            if(mPackageName.equals("com.example.brokerage.mobile")) {
                if (quote.getExchangeCode().equals("SHA") || quote.getExchangeCode().equals("SZA")) {
                    String extras1 = "LicenseTypeRealtimeSnapshot 2-1 : " + notice + " " + quote.getExchangeCode();
                    String stringID = getActivity().getString(StringIds.realtimeQuoteNotice);
                    if (quote.date != null) {
                        stringID += ("\n" + quote.date);
                    }
                    notice = stringID;
                }
            }


            if(quote.isQuoteLocal)
            {
                statusView.setText("");
            }

            String extras2 = "LicenseTypeRealtimeSnapshot 1-1 : " +  notice + " " + quote.getExchangeCode();
            // The notice is written to statusView in every non-empty case, after any clearing just
            // above.
            statusView.setText(notice);

            // Only the price part is colored. If the label is 3 characters and bid1 is "10.500",
            // the text is 10 characters long and the span runs from 4 to 10. A blank price gives
            // an empty span at the end.
            String bid1 = FormatUtils.formatThreeDecimalsOrBlank(quote.bidPrices[0]);
            bidSsb.append(" " + bid1);
            // SPAN_INCLUSIVE_INCLUSIVE means text later inserted at either end of the span would
            // also take the highlight color.
            bidSsb.setSpan(new ForegroundColorSpan(ColorPalette.getInstance().highlightColor), bidSsb.length() - bid1.length(), bidSsb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            String ask1 = FormatUtils.formatThreeDecimalsOrBlank(quote.askPrices[0]);
            askSsb.append(" " + ask1);
            askSsb.setSpan(new ForegroundColorSpan(ColorPalette.getInstance().highlightColor), askSsb.length() - ask1.length(), askSsb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            for (int i = 0; i < bidBrokerLayout.getChildCount(); ++i) {
                TextView TextViewB = (TextView)bidBrokerLayout.getChildAt(i);
                // With bidBrokers[i] equal to 0 only the volume is shown. Otherwise the number
                // follows in brackets, so a volume "2000" with bidBrokers[i] 3 gives "2000(3)".
                String bidsb = quote.bidBrokers[i] == 0 ? String.format("%s", quote.bidVolumeAt(i)) : String.format("%s(%d)", quote.bidVolumeAt(i), quote.bidBrokers[i]);
                TextViewB.setText(bidsb);
                TextViewB.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppSettings.getInstance().getquoteValuefontSize());
            }
            for (int i = 0; i < askBrokerLayout.getChildCount(); ++i)
            {
                TextView textviewA = ((TextView)askBrokerLayout.getChildAt(i));
                // Same rule as the bid side, using askVolumeAt and askBrokers.
                String ask10 = quote.askBrokers[i] == 0 ? String.format("%s", quote.askVolumeAt(i)) : String.format("%s(%d)", quote.askVolumeAt(i), quote.askBrokers[i]);
                textviewA.setText(ask10);
                textviewA.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppSettings.getInstance().getquoteValuefontSize());
            }
        }

        // Set in both branches, so an empty quote still shows the plain labels.
        bidPriceView.setText(bidSsb);
        askPriceView.setText(askSsb);

        // Property List
        propertyAdapter.setData(quote, propertyPairs);

        // Called last so that the suspended text and color override the price set above.
        updateSuspendedState();
    }

    /**
     * A suspended quote replaces the price with red suspended text and hides the background.
     * Otherwise only the background is shown again, and the price text stays as reloadData set it.
     */
    public final void updateSuspendedState()
    {
        if (quote.isSuspended())
        {
            priceView.setTextColor(Color.RED);
            priceView.setText(getString(StringIds.suspendedText));
            priceBackground.setVisibility(View.GONE);
        }
        else
        {
            priceBackground.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Recomputes the order amount from the typed lot count, lotSize and nominalPrice. It runs from
     * the lot field's watcher and from reloadData.
     */
    private void updateTotalAmount()
    {
        // Text that does not parse, including an empty field, gives 0, which leads to the empty
        // amount.
        int lot = FormatUtils.parseIntOrZero(lotEditText.getText().toString());
        if(lotSize > 0 && lot > 0 && nominalPrice > 0)
        {
            // The lot count is widened to double before it is multiplied by the lot size and
            // nominalPrice.
            double totalAmount = (double) lot * lotSize * nominalPrice;
            // Worked example: 3 lots with lotSize 500 and nominalPrice 12.34 gives 18510.0,
            // formatted with at most two decimals into the lotAmountFormat string.
            lotTextView.setText(getActivity().getString(StringIds.lotAmountFormat, FormatUtils.formatWithMaxDigits(totalAmount, 2)));
        }
        else
        {
            // The int overload of setText shows the string resource, not the number.
            lotTextView.setText(StringIds.emptyAmount);
        }
    }
}
