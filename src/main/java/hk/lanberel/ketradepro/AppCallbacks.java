package hk.lanberel.ketradepro;

import android.app.Fragment;

import hk.lanberel.ketradepro.marketinfo.models.News;

import java.util.HashMap;

/**
 * The set of calls the market-info code makes into its host: analytics, fragment navigation, auth
 * codes, URL building, session state and input validation. The instance in use is kept in
 * WrapperHolder, and NoOpWrapper is the do-nothing implementation.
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

    HashMap<Integer, String> parseQueryParams(String url);

    String buildLanberelUrl(HashMap<Integer, String> getParams);

    String buildNVQuoteUrl(HashMap<Integer, String> getParams);

    String buildChartUrl(HashMap<Integer, String> getParams);

    String buildNewsUrl(HashMap<Integer, String> getParams);

    String buildQuoteUrl(HashMap<Integer, String> getParams);

    boolean isLoggedIn();

    String getCurrentUserId();

    boolean isOnline();

    boolean hasPermissions(String[] permissions);

    boolean isDebugMode();

    boolean isValidCode(String code);

    boolean isValidAccount(String string);
}
