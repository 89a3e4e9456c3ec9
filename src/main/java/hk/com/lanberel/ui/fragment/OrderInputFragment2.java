/*
 * Order-entry screen built on QuoteOrderInputFragment that adds hit-ticks controls and a live best
 * bid and ask display. Streamed quotes arrive through onPriceUpdate. They are applied to the
 * shared order model from getOrderInputModel and then trigger refreshUi. refreshUi is the single
 * path that redraws the base views, the tick buttons, the bid and ask labels and the buy and sell
 * captions. The up and down tick buttons also change that model and then call refreshUi.
 * notifyAllChildWillAppear registers this fragment as the price callback and subscribes the
 * current product, while notifyAllChildWillHidden clears the callback and drops all subscriptions,
 * so the two calls work as a pair.
 */
package hk.com.lanberel.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import hk.com.lanberel.AppUtil;
import hk.com.lanberel.TradeHelper;
import hk.com.lanberel.net.PriceListener;
import hk.com.lanberel.net.PriceStreamingManager;
import hk.com.lanberel.net.RequestMessageBuilder;
import hk.com.lanberel.quote.AppSettings;
import hk.com.lanberel.quote.UiUtils;
import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.xml.model.ListFilter;
import hk.com.lanberel.xml.model.OrderInputOrderModel;

import java.util.HashMap;
import java.util.Locale;

public class OrderInputFragment2 extends QuoteOrderInputFragment implements PriceListener {

    /**
     * True until the first refreshUi call made while the product or quantity input has focus; it
     * is cleared only in that branch.
     */
    private boolean initialLoadPending = true;

    /**
     * These views are looked up in onCreateView and stay null until then. refreshUi dereferences
     * all of them, so it must not run before the view exists.
     */
    Button upTickButton = null;
    Button downTickButton = null;
    TextView hitTicksText = null;
    TextView bestBidText = null;
    TextView bestAskText = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before the base view is created
        AppSettings.getInstance().setConditionTradeSetting(AppSettings.CONDITION_TRADE_OPTION_20);

        // The lookups below search the view returned here, so they have to follow this call.
        View v = super.onCreateView(inflater, container, savedInstanceState);

        ImageButton imageButton = v.findViewById(AppResources.IdRes.chart_button);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any failure, such as a missing model, is swallowed and the tap does nothing.
                try {
                    OrderInputOrderModel order = getOrderInputModel();
                    UiUtils.getInstance().openChartWithExchange(order.exchange_code, order.product_code);
                } catch (Throwable e1) {
                }
            }
        });

        upTickButton = v.findViewById(AppResources.IdRes.up_tick_button);
        downTickButton = v.findViewById(AppResources.IdRes.down_tick_button);

        hitTicksText = v.findViewById(AppResources.IdRes.hit_ticks_text);
        bestBidText = v.findViewById(AppResources.IdRes.best_bid_text);
        bestAskText = v.findViewById(AppResources.IdRes.best_ask_text);

        upTickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The model changes first so that refreshUi redraws the new hit-ticks count
                    // and hit prices; the down-tick handler does the same.
                    OrderInputOrderModel om = getOrderInputModel();
                    om.upTick();
                    refreshUi();
                } catch (Throwable e1) {

                }
            }
        });
        downTickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    OrderInputOrderModel om = getOrderInputModel();
                    om.downTick();
                    refreshUi();
                } catch (Throwable e1) {

                }
            }
        });

        return v;
    }

    @Override
    public int getOrderInputMainResourceID() {
        return AppResources.LayoutIds.order_input_main_2;
    }

    @Override
    public int getOrderInputConditionOrder() {
        return AppResources.LayoutIds.order_input_condition_order;
    }

    @Override
    public final void onPriceUpdate(HashMap<Integer, String> message) {
        // Only the exchange code is compared below, not the product code, so every quote for the
        // current exchange reaches updateQuote.
        String exchangeCode = message.get(PriceStreamingManager.KEY_EXCHANGE);

        String resStr = "";

        resStr += "messageReceviedForResponse : reloadUIFromModel started ".concat(message.get(PriceStreamingManager.KEY_EXCHANGE) + " " + message.get(PriceStreamingManager.KEY_PRODUCT_CODE));

        // Only quotes for the current exchange are applied
        if (exchangeCode != null && exchangeCode.equals(getOrderInputModel().exchange_code)) {
            // updateQuote reports whether the model changed, and the screen is redrawn only then.
            // The footer timestamp is updated for every matching message.
            if (getOrderInputModel().updateQuote(message)) {
                refreshUi();
            }

            // Assumes the host activity is an ExtendedActivity; any other host raises
            // ClassCastException.
            FooterBarFragment fbf = ((ExtendedActivity) getActivity()).getFooterBarFragment();
            fbf.setLastUpdated(message.get(PriceStreamingManager.KEY_TIMESTAMP));
        }
    }

    @Override
    public final void notifyAllChildWillAppear() {
        String res = "OrderInputFragment2_notifyAllChildWillAppear : OrderInputFragment2_p " + isAdded() + " " + isHidden() + " " + isVisible() + " ";
        final StackTraceElement[] stackTrace = new Exception().getStackTrace();
        for (int i = 0; i < stackTrace.length; i++) {
            res = "OrderInputFragment2_notifyAllChildWillAppear : OrderInputFragment2" + " " + stackTrace[i].toString();
        }
        // Registered before the subscription is rebuilt, so quotes from the new subscription reach
        // onPriceUpdate.
        PriceStreamingManager.getInstance().setCallback(this);
        OrderInputOrderModel order = getOrderInputModel();
        if (order != null) {
            String exchangeCode = order.exchange_code;
            String productCode = order.product_code;

            // Both codes must be non-null and non-empty to subscribe. Otherwise the screen is only
            // redrawn, with no price stream.
            if (exchangeCode != null && !exchangeCode.equals("")) {
                if (productCode != null && !productCode.equals("")) {
                    this.reloadProduct(exchangeCode, productCode);
                }
            }
        }
        refreshUi();
    }

    @Override
    public final void notifyAllChildWillHidden() {
        String res = "OrderInputFragment2_notifyAllChildWillHidden : OrderInputFragment2_p " + isAdded() + " " + isHidden() + " " + isVisible() + " ";
        final StackTraceElement[] stackTrace = new Exception().getStackTrace();
        for (int i = 0; i < stackTrace.length; i++) {
            res = "OrderInputFragment2_notifyAllChildWillHidden : OrderInputFragment2_p " + stackTrace[i].toString();
        }

        // Stops taking quotes before unsubscribeAllPrices is called, so nothing reaches this hidden
        // screen.
        PriceStreamingManager.getInstance().setCallback(null);
        RequestMessageBuilder.getInstance().unsubscribeAllPrices();

    }

    public final void reloadProduct(String exchangeCode, String productCode) {
        String res = "reloadProduct ".concat(exchangeCode + " " + productCode);
        // Order kept: unsubscribeAllPrices first, then the current product is queued for
        // registration.
        RequestMessageBuilder.getInstance().unsubscribeAllPrices();
        RequestMessageBuilder.getInstance().queuePriceRegistration(exchangeCode, productCode, false);
    }

    @Override
    public final OrderInputOrderModel newOrderModel(String exchangeCode) {
        OrderInputOrderModel model = super.newOrderModel(exchangeCode);
        // Same three defaults as getDefault: t1_session "N", hit-ticks mode on, and the configured
        // default quantity as text, so a default of 100 becomes "100".
        model.t1_session = "N";
        model.useHitTicksMode = true;
        model.qty = "" + AppSettings.getInstance().getDefaultOrderQuantity();
        return model;
    }

    @Override
    public OrderInputOrderModel getDefault() {
        OrderInputOrderModel model = super.getDefault();
        model.t1_session = "N";
        model.useHitTicksMode = true;
        model.qty = "" + AppSettings.getInstance().getDefaultOrderQuantity();
        return model;
    }

    @Override
    public ListFilter.ListFilterInterface getOrderValidityFilter() {
        return new ListFilter.ListFilterInterface() {
            @Override
            public boolean shouldFilter(Object option) {
                // Returns true only for the option coded "GTD". Every option passed in must be a
                // TradeHelper.TimeInForceOption, or the cast throws.
                return "GTD".equals(((TradeHelper.TimeInForceOption) option).code);
            }
        };
    }

    @Override
    public final void changeExchange(String exchange_code) {
        super.changeExchange(exchange_code);

        // The old model is replaced by a fresh one for the new exchange, and then all
        // subscriptions are dropped. Nothing is re-subscribed here, so quotes resume only when
        // reloadProduct runs again.
        OrderInputOrderModel model = newOrderModel(exchange_code);
        this.setOrderInputModel(model);
        refreshUi();
        RequestMessageBuilder.getInstance().unsubscribeAllPrices();
    }

    @Override
    public final void refreshUi() {
        // The flag passed to refreshViews is false when no input has focus or on the first focused
        // reload, and true on later reloads while the user is in the product or quantity input.
        if (productCodeInput.isFocused() || qtyInput.isFocused()) {
            this.toString();
            String res = "reloadUIFromModel productSelectEditText qtyEditText : " + productCodeInput.isFocused() + " " + qtyInput.isFocused() + " " + getOrderInputModel().qty;
            if (initialLoadPending == true) {
                // First reload after the view is created
                initialLoadPending = false;
                super.refreshViews(false);

            } else {
                super.refreshViews(true);

            }

        } else {
            // No input is focused
            String res = "reloadUIFromModel productSelectEditText qtyEditText : " + productCodeInput.isFocused() + " " + qtyInput.isFocused() + " " + getOrderInputModel().qty;

            super.refreshViews(false);
        }

        // The tick buttons are usable only when tick_size is set and is not exactly the string
        // "0"; a value such as "0.00" still enables them and shows order.hitTicks.
        OrderInputOrderModel order = getOrderInputModel();

        // Refresh Order UI

        // Set Hit Tick
        if (order.tick_size == null || order.tick_size.equals("0")) {
            // Tick buttons are disabled without a tick size
            UiUtils.getInstance().setEnabledWithAlpha(upTickButton, false);
            UiUtils.getInstance().setEnabledWithAlpha(downTickButton, false);
            hitTicksText.setText("0");
        } else {
            UiUtils.getInstance().setEnabledWithAlpha(upTickButton, true);
            UiUtils.getInstance().setEnabledWithAlpha(downTickButton, true);
            hitTicksText.setText(order.hitTicks);
        }

        // Set Hit Bid
        String bestBidStr = String.format(Locale.ENGLISH, "%s(%s)", AppUtil.formatString7(order.bestBidPriceString), order.bestBidVolumeString);
        // Set Hit Ask
        String bestAskStr = String.format(Locale.ENGLISH, "%s(%s)", AppUtil.formatString7(order.bestAskPriceString), order.bestAskVolumeString);

        // Show an empty text when no volume is available
        if (order.bestBidVolumeString.equals("")) {
            bestBidStr = order.bestBidVolumeString;
        }
        // The volume strings are dereferenced by equals, so the model must never leave them null.
        if (order.bestAskVolumeString.equals("")) {
            bestAskStr = order.bestAskVolumeString;
        }

        // Each label reads price(volume), so volume "50" shows the formatted price followed by
        // "(50)". An empty volume blanks the whole label, price included.
        bestBidText.setText(bestBidStr);
        bestAskText.setText(bestAskStr);

        // Set Buy Button Hit Price
        // Set Sell Button Hit Price
        String buyButtonString = getString(AppResources.StringIds.buy);
        String sellButtonString = getString(AppResources.StringIds.sell);
        // Each button is enabled only when its formatted hit price is non-empty, and its caption
        // then becomes the hit label followed by that price. Otherwise it shows the plain buy or
        // sell text and is disabled.
        String hitBuy = order.getPrettyFormatHitBuy();
        String hitSell = order.getPrettyFormatHitSell();
        if (hitBuy != null && !hitBuy.equals("")) {
            buyButtonString = String.format(Locale.ENGLISH, "%s %s", getString(AppResources.StringIds.buy_hit_label), hitBuy);
            UiUtils.getInstance().setEnabledWithAlpha(buyButton, true);
        } else {
            UiUtils.getInstance().setEnabledWithAlpha(buyButton, false);
        }
        if (hitSell != null && !hitSell.equals("")) {
            sellButtonString = String.format(Locale.ENGLISH, "%s %s", getString(AppResources.StringIds.sell_hit_label), hitSell);
            UiUtils.getInstance().setEnabledWithAlpha(sellButton, true);
        } else {
            UiUtils.getInstance().setEnabledWithAlpha(sellButton, false);
        }
        buyButton.setText(buyButtonString);
        sellButton.setText(sellButtonString);

    }

    @Override
    public void onResume() {
        super.onResume();
        String res = "";
        res += "OrderInputFragment2_notifyAllChild : OrderInputFragment2_p_onResume ";
        res += isAdded() + " " + isHidden() + " " + isVisible() + " ";
    }

    @Override
    public void onPause() {
        super.onPause();
        String res = "";
        res += "OrderInputFragment2_notifyAllChild : OrderInputFragment2_p_onPause ";
        res += isAdded() + " " + isHidden() + " " + isVisible() + " ";

    }


}
