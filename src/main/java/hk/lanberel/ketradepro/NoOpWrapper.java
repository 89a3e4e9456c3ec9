package hk.lanberel.ketradepro;

import android.app.Fragment;

import hk.lanberel.ketradepro.marketinfo.models.News;

import java.util.HashMap;

/**
 * An AppCallbacks implementation that does nothing. Void methods ignore their arguments, and
 * queries return false, 0, "" or null. Callers using it see an index bar off the Lanberel price
 * server, no entitlement check under way, no snapshot entitlement, and no price request sent.
 * getCachedQuote and the getQuote methods return null.
 */
public final class NoOpWrapper implements AppCallbacks {

    @Override
    public final void addToWatchlist(String exchgCode, String stockCode) {
        // no action
    }

    @Override
    public final void openChart(String stockCode) {
        // no action
    }

    @Override
    public final void setOrderPrice(String price) {
        // no action
    }

    @Override
    public final void openBuyOrder(Fragment fragment, String exchgCode, String stockCode, int orderInputLayoutId) {
        // no action
    }

    @Override
    public final void openSellOrder(Fragment fragment, String exchgCode, String stockCode, int orderInputLayoutId) {
        // no action
    }

    @Override
    public final void setOrderInputLayoutID(int resID) {
        // no action
    }

    @Override
    public final int getOrderLayoutID() {
        // Android never assigns 0 as a resource id, so this layout id refers to no layout.
        return 0;
    }

    @Override
    public final void openQuote(String stockCode) {
        //no action
    }

    @Override
    public final void openNewsFragment(Fragment sender, News news) {
        //no action
    }

    @Override
    public final String getNVQuoteWebServiceAuthCode() {
        return "";
    }

    @Override
    public final String getLanberelWebServiceAuthCode() {
        return "";
    }

    @Override
    public final HashMap<Integer, String> getCachedQuote(String exchangeAndCode) {
        // Returns null, not an empty map, so callers must check before reading it.
        return null;
    }

    @Override
    public final String getQuoteName(HashMap<Integer, String> cachedData) {
        return null;
    }

    @Override
    public final String getQuoteNominal(HashMap<Integer, String> cachedData) {
        return null;
    }

    @Override
    public final String getQuotePreviousClose(HashMap<Integer, String> cachedData) {
        return null;
    }

    @Override
    public final String getQuoteBid(HashMap<Integer, String> cachedData) {
        return null;
    }

    @Override
    public final String getQuoteAsk(HashMap<Integer, String> cachedData) {
        return null;
    }

    @Override
    public final boolean isEntitlementCheckingOrDisconnected() {
        return false;
    }

    @Override
    public final String getIndexBarProductIds() {
        return null;
    }

    @Override
    public final boolean isIndexBarOnLanberelPriceServer() {
        return false;
    }

    @Override
    public final boolean queuePriceRegistrations(String[] securities) {
        // Returns false for every array, including an empty one.
        return false;
    }

    @Override
    public final boolean isIndexBarForcedToRealTime() {
        return false;
    }

    @Override
    public final boolean requestPriceSubscription(String code) {
        return false;
    }

    @Override
    public final boolean hasSnapshotEntitlement(String exchangeCode) {
        return false;
    }
}
