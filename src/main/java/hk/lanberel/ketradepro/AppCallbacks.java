package hk.lanberel.ketradepro;

import android.app.Fragment;

import hk.lanberel.ketradepro.marketinfo.models.News;

import java.util.HashMap;

/**
 * The set of calls the market-info code makes into its host: watchlist, chart, quote and order
 * navigation, auth codes, cached quote fields, index bar settings, entitlements and price
 * subscriptions. The instance in use is kept in WrapperHolder, and NoOpWrapper is the do-nothing
 * implementation.
 */
public interface AppCallbacks {

    void addToWatchlist(String exchgCode, String stockCode);

    void openChart(String stockCode);

    void setOrderPrice(String price);

    void openBuyOrder(Fragment fragment, String exchgCode, String stockCode, int orderInputLayoutId);

    void openSellOrder(Fragment fragment, String exchgCode, String stockCode, int orderInputLayoutId);

    void setOrderInputLayoutID(int resID);

    int getOrderLayoutID();

    void openQuote(String stockCode);

    void openNewsFragment(Fragment sender, News news);

    String getNVQuoteWebServiceAuthCode();

    String getLanberelWebServiceAuthCode();

    HashMap<Integer, String> getCachedQuote(String exchangeAndCode);

    String getQuoteName(HashMap<Integer, String> cachedData);

    String getQuoteNominal(HashMap<Integer, String> cachedData);

    String getQuotePreviousClose(HashMap<Integer, String> cachedData);

    String getQuoteBid(HashMap<Integer, String> cachedData);

    String getQuoteAsk(HashMap<Integer, String> cachedData);

    boolean isEntitlementCheckingOrDisconnected();

    String getIndexBarProductIds();

    boolean isIndexBarOnLanberelPriceServer();

    boolean queuePriceRegistrations(String[] securities);

    boolean isIndexBarForcedToRealTime();

    boolean requestPriceSubscription(String code);

    boolean hasSnapshotEntitlement(String exchangeCode);
}
