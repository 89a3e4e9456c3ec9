/*
 * Answers the market-info module's AppCallbacks from the trading app. Price subscriptions and
 * cached quotes go to RequestMessageBuilder and PriceStreamingManager, and entitlements and user
 * settings go to TradeSessionManager and DzhiEntitlement. Screen actions become broadcasts on the
 * global context or direct fragment calls. ExtendedApplication.onCreate registers the single
 * instance with WrapperHolder. The instance keeps two pieces of state: the quote from setQuote,
 * used for fragment-based order entry, and the order layout id. Many lookups catch every Throwable
 * and fall back to null, false or an empty string.
 */
package hk.com.lanberel;

import android.app.Fragment;

import hk.lanberel.ketradepro.AppCallbacks;
import hk.lanberel.ketradepro.marketinfo.MarketInfoEnums;
import hk.lanberel.ketradepro.marketinfo.models.News;
import hk.lanberel.ketradepro.marketinfo.models.Quote;
import hk.lanberel.ketradepro.marketinfo.util.AndroidUtils;
import hk.com.lanberel.net.PriceStreamingManager;
import hk.com.lanberel.net.RequestMessageBuilder;
import hk.com.lanberel.net.TradeSessionManager;
import hk.com.lanberel.quote.DzhiEntitlement;
import hk.com.lanberel.quote.UiUtils;
import hk.com.lanberel.quote.WatchlistManager;
import hk.com.lanberel.ui.activity.AYNewsDetailActivity;
import hk.com.lanberel.ui.fragment.QuoteOrderInputFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Singleton that implements AppCallbacks by forwarding each callback to trading-side managers.
 */
public final class QuoteBridge implements AppCallbacks {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    public static final QuoteBridge INSTANCE = new QuoteBridge();

    private Quote quote;

    /**
     * -1 until setOrderInputLayoutID is called; only getOrderLayoutID reads it.
     */
    private int orderLayoutId = -1;

    public static QuoteBridge getInstance(){
        return INSTANCE;
    }

    /**
     * Used by openBuyOrder and openSellOrder only when they are given a fragment.
     */
    public void setQuote(Quote quote){
        this.quote = quote;
    }

    @Override
    public boolean requestPriceSubscription(String code) {
        // Subscribes the code with both flags false and returns the builder's result unchanged.
        return RequestMessageBuilder.getInstance().requestPriceSubscription(code, false, false);
    }

    @Override
    public boolean hasSnapshotEntitlement(String exchangeCode) {
        return TradeSessionManager.getInstance().hasSnapshotEntitlement(exchangeCode);
    }

    /**
     * Null or blank codes are ignored. Otherwise a chart opens for the trimmed code.
     */
    @Override
    public void openChart(String stockCode) {
        if (stockCode != null){
            stockCode = stockCode.trim();
        }

        if (stockCode != null && stockCode.length() > 0){
            UiUtils.getInstance().openChart(stockCode.trim());
        }
    }

    @Override
    public void addToWatchlist(String exchgCode, String stockCode) {
        // Null or blank stock codes are dropped. When exchgCode is null or empty, the exchange is
        // looked up from the trimmed code, so ("", " 123 ") adds 123 under whatever exchange
        // exchangeOfCode returns for "123".
        if (stockCode != null) {
            stockCode = stockCode.trim();
            if (stockCode.length() > 0) {
                String exCode = exchgCode;
                if (AppUtil.isNullOrEmpty(exCode)) {
                    exCode = TradeHelper.getInstance().exchangeOfCode(stockCode);
                }

                new StringBuilder("----------- addToWatchlist : ").append(exchgCode).append(" ").append(stockCode);
                WatchlistManager.getInstance().addProduct(exCode, stockCode);
            }
        }
    }

    @Override
    public void setOrderPrice(String price) {
        QuoteOrderInputFragment.setPriceIfChanged(price);
    }

    /**
     * With no fragment, the center tab is switched to Quote first. The order action follows 100 ms
     * later and the reload at 200 ms, so both arrive after the switch. "10" enables only Buy, and
     * openSellOrder sends "11", which enables only Sell.
     */
    @Override
    public void openBuyOrder(Fragment fragment, final String exchgCode, final String stockCode, int orderInputLayoutId) {
        if (fragment == null) {
            AndroidUtils.getGlobalContext().sendBroadcast(AndroidUtils.createIntentWithExtra("CenterTabAction", "TabItemKey", MarketInfoEnums.NavPage.Quote));
            // With no exchange code, only the stock code travels in the order broadcast; otherwise
            // the exchange is added under AYExchangeCode.
            if (AppUtil.isNullOrEmpty(exchgCode)) {
                AndroidUtils.postToMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AndroidUtils.getGlobalContext().sendBroadcast(AndroidUtils.createIntentWithSerializableAndString("AYQuoteOrderAction", "AYStockCode", stockCode, "AYOrderActionEnabled", "10"));
                    }
                }, 100);
            } else {
                AndroidUtils.postToMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AndroidUtils.getGlobalContext().sendBroadcast(AndroidUtils.createIntentWithThreeExtras("AYQuoteOrderAction", "AYExchangeCode", exchgCode, "AYStockCode", stockCode, "AYOrderActionEnabled", "10"));
                    }
                }, 100);
            }
            AndroidUtils.postToMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    AndroidUtils.getGlobalContext().sendBroadcast(AndroidUtils.createIntentWithExtra("AYQuoteReload", "AYStockCode", stockCode));
                }
            }, 200);
        } else {
            // With a fragment, order input is shown in place using the quote last passed to
            // setQuote (null if never set) and the layout id given here, not the one stored by
            // setOrderInputLayoutID.
            QuoteOrderInputFragment.showForQuote(fragment, orderInputLayoutId, exchgCode, quote, "10");
        }
    }

    /**
     * Same as openBuyOrder except it sends "11" in AYOrderActionEnabled.
     */
    @Override
    public void openSellOrder(Fragment fragment, final String exchgCode, final String stockCode, int orderInputLayoutId) {
        if (fragment == null) {
            AndroidUtils.getGlobalContext().sendBroadcast(AndroidUtils.createIntentWithExtra("CenterTabAction", "TabItemKey", MarketInfoEnums.NavPage.Quote));
            if (AppUtil.isNullOrEmpty(exchgCode)) {
                AndroidUtils.postToMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AndroidUtils.getGlobalContext().sendBroadcast(AndroidUtils.createIntentWithSerializableAndString("AYQuoteOrderAction", "AYStockCode", stockCode, "AYOrderActionEnabled", "11"));
                    }
                }, 100);
            } else {
                AndroidUtils.postToMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AndroidUtils.getGlobalContext().sendBroadcast(AndroidUtils.createIntentWithThreeExtras("AYQuoteOrderAction", "AYExchangeCode", exchgCode, "AYStockCode", stockCode, "AYOrderActionEnabled", "11"));
                    }
                }, 100);
            }
            AndroidUtils.postToMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    AndroidUtils.getGlobalContext().sendBroadcast(AndroidUtils.createIntentWithExtra("AYQuoteReload", "AYStockCode", stockCode));
                }
            }, 200);
        } else {
            // Same fragment path as openBuyOrder, with the quote from setQuote.
            QuoteOrderInputFragment.showForQuote(fragment, orderInputLayoutId, exchgCode, quote, "11");
        }
    }

    @Override
    public void setOrderInputLayoutID(int resID) {
        orderLayoutId = resID;
    }

    @Override
    public int getOrderLayoutID() {
        return orderLayoutId;
    }

    /**
     * Switches to the Quote tab, then after 600 ms reloads stockCode.
     */
    @Override
    public void openQuote(final String stockCode) {
        AndroidUtils.getGlobalContext().sendBroadcast(AndroidUtils.createIntentWithExtra("CenterTabAction", "TabItemKey", MarketInfoEnums.NavPage.Quote));
        AndroidUtils.postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                AndroidUtils.getGlobalContext().sendBroadcast(AndroidUtils.createIntentWithExtra("AYQuoteReload", "AYStockCode", stockCode));
            }
        }, 600);
    }

    @Override
    public void openNewsFragment(Fragment sender, News news) {
        // sender must be attached to an activity, since its activity both builds the intent from
        // the news id and title and starts AYNewsDetailActivity.
        sender.getActivity().startActivity(AYNewsDetailActivity.createIntent(sender.getActivity(), news.getId(), news.getTitle()));
    }

    @Override
    public boolean queuePriceRegistrations(String[] securities) {
        // Each entry is "exchange:code": "A:123" gives ProductEntry("A", "123"), and "A:1:2" keeps
        // only "A" and "1". An entry with no colon throws before anything is queued, but true is
        // still returned.
        try {
            ArrayList<RequestMessageBuilder.ProductEntry> entries = new ArrayList<>();
            for (int i = 0; i < securities.length; i ++) {
                String[] pair = securities[i].split(":");
                entries.add(new RequestMessageBuilder.ProductEntry(pair[0], pair[1]));
            }
            RequestMessageBuilder.getInstance().queuePriceRegistrations(entries, false);
        } catch (Throwable t) {
        }
        return true;
    }

    /**
     * Returns "" when the lookup throws. getLanberelWebServiceAuthCode below does not catch.
     */
    @Override
    public String getNVQuoteWebServiceAuthCode() {
        String authCode = "";
        try {
            authCode = WebServiceAuth.getInstance().getNVQuoteWebServiceAuthCode();
        } catch (Throwable t) {
        }

        return authCode;
    }

    @Override
    public String getLanberelWebServiceAuthCode() {
        return WebServiceAuth.getInstance().getLanberelWebServiceAuthCode();
    }

    @Override
    public boolean isEntitlementCheckingOrDisconnected() {
        return DzhiEntitlement.getInstance().isCheckingOrDisconnected();
    }

    /**
     * Each getQuote method returns one raw cached field. The result is null when the map is null or
     * the key is missing.
     */
    @Override
    public String getQuoteAsk(HashMap<Integer, String> cachedData) {
        // Field keys used by the five getters: ask reads KEY_FIELD_08, previous close 03, bid 07,
        // nominal 01 and name KEY_DESCRIPTION.
        String value = null;
        try {
            value = cachedData.get(PriceStreamingManager.KEY_FIELD_08);
        } catch (Throwable t) {
        }
        return value;
    }

    @Override
    public String getQuotePreviousClose(HashMap<Integer, String> cachedData) {
        String value = null;
        try {
            value = cachedData.get(PriceStreamingManager.KEY_FIELD_03);
        } catch (Throwable t) {
        }
        return value;
    }

    @Override
    public String getQuoteBid(HashMap<Integer, String> cachedData) {
        String value = null;
        try {
            value = cachedData.get(PriceStreamingManager.KEY_FIELD_07);
        } catch (Throwable t) {
        }
        return value;
    }

    @Override
    public String getQuoteNominal(HashMap<Integer, String> cachedData) {
        String value = null;
        try {
            value = cachedData.get(PriceStreamingManager.KEY_FIELD_01);
        } catch (Throwable t) {
        }
        return value;
    }

    @Override
    public String getQuoteName(HashMap<Integer, String> cachedData) {
        String value = null;
        try {
            value = cachedData.get(PriceStreamingManager.KEY_DESCRIPTION);
        } catch (Throwable t) {
        }
        return value;
    }

    /**
     * exchangeAndCode must be "exchange:code". The result is null when the colon is missing or
     * the lookup throws.
     */
    @Override
    public HashMap<Integer, String> getCachedQuote(String exchangeAndCode) {
        HashMap<Integer, String> cachedData = null;
        try {
            // "A:123" looks up exchange A and code 123; a null argument throws inside the try, and
            // null is returned.
            String[] pair = exchangeAndCode.split(":");
            cachedData = PriceStreamingManager.getInstance().getCachedQuote(pair[0], pair[1]);
        } catch (Throwable t) {
        }
        return cachedData;
    }

    @Override
    public String getIndexBarProductIds() {
        String productIds = null;
        try {
            // When getUserSetting returns null, the resulting exception is caught and null is
            // returned.
            productIds = TradeSessionManager.getInstance().getUserSetting().IndexBarHiddenStreamingLanberelProductID();
        } catch (Throwable t) {
        }
        return productIds;
    }

    @Override
    public boolean isIndexBarOnLanberelPriceServer() {
        // Stays false when the user setting cannot be read.
        boolean usePriceServer = false;
        try {
            usePriceServer = TradeSessionManager.getInstance().getUserSetting().IndexBarUseLanberelPriceServer();
        } catch (Throwable t) {
        }
        return usePriceServer;
    }

    @Override
    public boolean isIndexBarForcedToRealTime() {
        // Unlike the two index-bar methods above, nothing is caught here, so a null user setting
        // reaches the caller as an exception.
        return TradeSessionManager.getInstance().getUserSetting().IndexBarUseLanberelForceToUseRealTime();
    }

}
