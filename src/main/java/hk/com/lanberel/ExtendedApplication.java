/*
 * Application subclass that holds the app's shared configuration and tracks whether it is in the
 * foreground. A static initializer fills in server URLs, timeouts, feature flags and font sizes.
 * onCreate publishes the instance and context, hands the context and QuoteBridge to the
 * market-info module, copies font and search settings into AppSettings, and starts a
 * KeepAliveTimerTask. The ForegroundListener callbacks record resume and background times. When a
 * resume comes more than resumeTimeoutMs after going to background, the task runner is restarted
 * and, if backgroundServicesStarted is set, DeviceInfo.lockDeviceIfNeeded runs. logout ends the
 * trade session and restarts the UI at BeforeLoginMainActivity in a cleared task.
 */
package hk.com.lanberel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import hk.lanberel.ketradepro.WrapperHolder;
import hk.lanberel.ketradepro.marketinfo.AppSettings;
import hk.lanberel.ketradepro.marketinfo.util.AndroidUtils;
import hk.com.lanberel.net.KeepAliveTimerTask;
import hk.com.lanberel.net.TradeSessionManager;
import hk.com.lanberel.quote.AppLanguage;
import hk.com.lanberel.quote.DeviceInfo;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.activity.BeforeLoginMainActivity;

import java.util.Date;

public class ExtendedApplication extends Application implements ForegroundListener {

    /**
     * Gap in milliseconds between the background time and the resume time beyond which a resume
     * counts as a return to foreground; the static block sets it to 1000.
     */
    private static int resumeTimeoutMs;
    /**
     * Set in onCreate, so getInstance returns null before that; volatile so a thread other than
     * the one that ran onCreate sees the assignment.
     */
    static volatile ExtendedApplication instance;
    /**
     * Application context stored by onCreate; MyFirebaseInstanceIDService reads it while its class
     * loads, so it must be set before that happens.
     */
    static volatile Context appContext = null;
    public static String sessionToken;
    public static String sessionId;
    public static boolean enableTrade;
    public static boolean enableQuote;

    public static boolean enableNews;
    public static boolean enableCharts;
    public static boolean enableAlerts;
    public static boolean enableWatchlist;
    public static boolean showDisclaimer;
    public static boolean forceUpdate;
    public static boolean debugLogging;
    public static int imageMaxWidth;
    public static int imageMaxHeight;
    public static int imageQuality;
    public static long pollIntervalMs;
    public static boolean useCache;
    public static int quoteTitleFontSize;
    public static int quoteValueFontSize;
    public static int scrollTitleBarFontSize;
    public static boolean resetPasswordAppear;
    public static long autoCompleteWaitingTime;
    public static boolean autoCompleteSearch;
    public static long oldestAllowedTime;
    public static long oneDayMs;

    public static boolean enableFeatureA;
    public static boolean enableFeatureB;
    public static boolean enableFeatureC;
    /**
     * Read by isLastResumeForeground: DeviceInfo.lockDeviceIfNeeded is called on a return to
     * foreground only while this is true. The static block starts it as false.
     */
    protected static boolean backgroundServicesStarted;

    public static long connectTimeoutMs;
    public static long readTimeoutMs;

    public static boolean enableFeatureG;
    public static boolean enableFeatureH;
    public static boolean enableFeatureI;
    public static boolean enableFeatureJ;
    public static String dzhiUrlOverride;
    public static String lanberelUrlOverride;
    public static String newsUrlOverride;
    public static String dzhiDisclaimerUrl;
    public static String keDisclaimerUrl;
    public static String emptyDefaultUrl;
    public static String orderTypeUrl;
    public static String conditionUrl;
    public static String conditionUrlBroken;
    public static String conditionUrlLang;
    public static String defaultDataUrl;
    public static String uatQuoteUrlTemplate;
    public static String quoteUrlFormat;
    public static String chartImageUrlFormat;
    public static String keHistoryUrlTemplate;
    /**
     * Three %s slots, filled in order with symbol, delay and range.
     */
    public static String chartUrlFormat = "http://chart.mob.example:18088/hdata.php?symbol=%s&delay=%s&range=%s";
    public static String keBaseUrl;
    public static String nextViewBaseUrl;
    public static String prodBaseUrl;
    public static String keBaseUrl2;
    public static String hkShUrlTemplate;
    public static String hkSzUrlTemplate;
    public static boolean fileLogEnabled = false;
    public static boolean useBackImageButton = false;
    public static boolean showModeSwitch = false;
    public static boolean manualServerEnabled = false;
    /** Asset files holding the trade servers' key hashes; without them the key check is skipped. */
    public static String primaryHostHashFile = "primary_host_hash.txt";
    public static String secondaryHostHashFile = "secondary_host_hash.txt";
    /** Footer disclaimer link of the price pages; the language key is appended. */
    public static String disclaimerUrlPrefix;
    /**
     * Last activity passed to onActivityResumed2. Going to background does not clear it, so it can
     * refer to a screen that is no longer visible. prepareAlertDialog and the push notification
     * service both read it.
     */
    private static volatile Activity currentActivity = null;

    public static final class PageMode {
        protected PageMode() {
        }

        public static final int MODE_A = 1;
        public static final int MODE_B = 2;
        public static final int MODE_C = 3;
        public static final int MODE_D = 4;
        private static final int[] MODES = new int[]{MODE_A, MODE_B, MODE_C, MODE_D};

        /**
         * Returns a copy, so a caller writing values()[0] = 9 leaves the shared MODES array
         * unchanged.
         */
        public static int[] values() {
            return MODES.clone();
        }
    }

    /**
     * Must stay above the three defaultMobileDisclaimerURL fields: static initializers run in
     * source order, and formatting with a still-null template would throw while the class loads.
     */
    private static String disclaimerUrlTemplate = "http://corp.example/common/disclaimer_%s.html?";

    /** Trade and price connection settings read by TradeSessionManager, TradeConnection and the requests. */
    public static boolean keepAliveEnabled = true;
    public static boolean compressionSupported = true;
    public static boolean sendInputChannel = true;
    public static boolean suppressOtherChannelNotifications = false;
    public boolean tradeSSLSupported = false;
    public boolean verifyHostname = false;
    public boolean alternateLoginEnabled = false;
    public String loginMode = "0";
    public String apiServerIndex = null;
    /** Fallbacks for user_setting values the server leaves out. */
    public boolean defaultDZHSSOEnabled = false;
    public int defaultOrderExpiryDateOffset = 0;
    public static int defaultConfirmationTimeout = -1;
    /**
     * Computed once when the class loads, so "eng" gives disclaimer_eng.html?; unlike
     * getDisclaimerUrl, these fields do not follow later language changes.
     */
    public static String defaultMobileDisclaimerURLEng = String.format(disclaimerUrlTemplate, "eng");
    public static String defaultMobileDisclaimerURLBig5 = String.format(disclaimerUrlTemplate, "big5");
    public static String defaultMobileDisclaimerURLGB = String.format(disclaimerUrlTemplate, "gb");
    /**
     * Screen switches read by the web page, password, banner and order history screens. The web page
     * screen appends no language key: its per-package rule decides, and BLACKW's page URLs carry the
     * language already.
     */
    public static boolean appendLanguageKeyToUrl = false;
    public static boolean filterNotificationsByInputChannel = false;
    public static boolean useMobileSettingBanner = false;
    public static boolean encryptChangePinEnabled = false;
    public static boolean posangPreAuthEnabled = false;
    public static boolean useAMChangePassword = false;

    public boolean requireLogin = false;

    public boolean defaultComfirmationTimeoutOnOff = true;

    public boolean showNewsTab = true;

    public boolean showQuoteTab = true;

    public int maxPages = 7;

    /**
     * Formats the template with the current language key on each call, so the result follows
     * language changes; a key of "gb" gives a URL ending in disclaimer_gb.html?.
     */
    public static String getDisclaimerUrl() {
        return String.format(disclaimerUrlTemplate, AppLanguage.getInstance().getXMLMessageLanguageKey());
    }

    public String defaultSelection = "0";

    public String selectedLanguage = "";

    public boolean useDemoMode = false;

    public boolean pricesEnabled = false;

    public boolean newsEnabled = false;

    public boolean chartsEnabled = false;

    public boolean watchlistEnabled = false;

    /** Appended to the watchlist's preference key (WatchlistManager). */
    public String watchlistKeySuffix = "";

    /** Page index of the quote screen in the BLACKW after-login drawer (3 = quote). */
    public int quotePage = 3;

    /** Lets the portfolio summary show its totals in another currency. */
    public boolean currencySwitchEnabled = false;

    public boolean showMoreInfo = true;

    public boolean bannerEnabled = false;

    public int defaultLanguage = 1;

    public ImageView.ScaleType bannerScaleType = ImageView.ScaleType.FIT_CENTER;

    public String urlBannerLink = null;

    public String urlBannerLinkImg = null;

    public String urlBannerLinkSc = null;

    public String urlBannerLinkImgSc = null;

    public String urlBannerLinkTc = null;

    public String urlBannerLinkImgTc = null;

    public int launchCountA = 0;

    public int launchCountB = 0;

    public int launchCountC = 0;

    /**
     * Holds one of the PageMode constants and starts at MODE_A (1).
     */
    public int pageMode = PageMode.MODE_A;

    public static ExtendedApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Called before an alert is built on the current screen: a progress spinner still showing
     * there is dismissed so the alert is not left under it.
     */
    public static void prepareAlertDialog() {
        if (currentActivity instanceof ExtendedActivity) {
            ((ExtendedActivity) currentActivity).hideProgress();
        }
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Bound to the main looper, so tasks given to postOnMainThread run on the UI thread whatever
     * thread posts them.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * -1 until the app first goes to background; while it is -1, both isLastResumeForeground and
     * isLastSendToBackground return false.
     */
    private long lastBackgroundTime = -1;

    /**
     * -1 until the first resume; onActivityResumed2 sets it before the foreground check reads it.
     */
    private long lastResumeTime = -1;

    public boolean isActivityVisible() {
        return activityVisible;
    }

    /**
     * Besides answering, a return to foreground restarts the task runner and may lock the device.
     * With the 1000 ms limit, a background at 10,000 and a resume at 12,500 differ by 2,500, so
     * this returns true and restarts the runner. A resume at 10,400 differs by 400 and returns
     * false.
     */
    public boolean isLastResumeForeground() {
        if (lastBackgroundTime != -1) {
            boolean isForeground = (lastResumeTime - lastBackgroundTime) > resumeTimeoutMs;
            if (isForeground) {
                restartDataTasks();
                if (backgroundServicesStarted) {
                    DeviceInfo.lockDeviceIfNeeded();
                }
            }
            return isForeground;
        }
        return false;
    }

    /**
     * Compares in the other direction: true when the latest background time is more than
     * resumeTimeoutMs after the latest resume. A resume at 5,000 and a background at 7,000 differ
     * by 2,000, giving true.
     */
    public boolean isLastSendToBackground() {
        return lastBackgroundTime != -1 ? (lastBackgroundTime - lastResumeTime) > resumeTimeoutMs : false;
    }

    /**
     * True from a resume until the next background event.
     */
    private boolean activityVisible;

    /**
     * Class of the last resumed activity. logout reads its simple name, so a resume must have
     * happened before logout is called.
     */
    private Class activityClass;

    /**
     * Current KeepAliveTimerTask; null until onCreate starts the first one.
     */
    private KeepAliveTimerTask dataTaskRunner = null;

    @Override
    public void onCreate() {
        // Set first, so getInstance and getAppContext already answer when the calls below, or any
        // later code, use them.
        instance = this;
        appContext = getApplicationContext();
        // The market-info module reaches the app through these two.
        AndroidUtils.setGlobalContext(appContext);
        WrapperHolder.setWrapperInstance(QuoteBridge.getInstance());
        // Copies the values the static block set (13, 13 and 10, plus the search settings); later
        // changes to these static fields are not copied again.
        AppSettings.getInstance().setquoteTitlefontSize(quoteTitleFontSize);
        AppSettings.getInstance().setquoteValuefontSize(quoteValueFontSize);
        AppSettings.getInstance().setscrollTitlebarfontSize(scrollTitleBarFontSize);
        AppSettings.getInstance().setReset_password_appear(resetPasswordAppear);
        AppSettings.getInstance().setAutoCompleteWaitingTime(autoCompleteWaitingTime);
        AppSettings.getInstance().setAutoCompleteSearch(autoCompleteSearch);
        // Starts the first runner; later runners come only from returns to foreground.
        restartDataTasks();
    }

    private void restartDataTasks() {
        // The old runner is stopped before the field is overwritten; otherwise it would be dropped
        // without being stopped.
        if (dataTaskRunner != null) {
            dataTaskRunner.stop();
        }
        dataTaskRunner = new KeepAliveTimerTask();
        dataTaskRunner.start();
    }

    public boolean onActivityResumed2(Activity activity) {
        // The resume time is stored before isLastResumeForeground reads it; reversing the order
        // would compare against the previous resume.
        lastResumeTime = new Date().getTime();
        activityClass = activity.getClass();
        currentActivity = activity;

        activityVisible = true;
        return isLastResumeForeground();
    }

    public final void onActivityBackgrounded() {
        // Only the time and the visibility flag change; currentActivity and the task runner are
        // left as they are.
        lastBackgroundTime = new Date().getTime();
        activityVisible = false;
    }

    /**
     * Ends the trade session, then starts BeforeLoginMainActivity. NEW_TASK is needed to start an
     * activity from the application context, and CLEAR_TASK removes the task's existing
     * activities, so Back cannot return to a logged-in screen. A non-null message goes into the
     * extra keyed by ExtendedActivity.messagePromptAction.
     */
    public void logout(String message) {
        new StringBuilder("didLogout : ").append(activityClass.getSimpleName());
        TradeSessionManager.getInstance().endSession();

        Intent intent = new Intent(this, BeforeLoginMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (message != null) {
            intent.putExtra(ExtendedActivity.messagePromptAction, message);
        }
        startActivity(intent);
    }

    /**
     * Sends the fund house and fund enquiries when prices are enabled, and the bond issuer and
     * bond enquiries when news is enabled, each only while logged in. Any Throwable is swallowed;
     * if a fund request throws, the bond requests are skipped too.
     */
    public void startBackgroundServices() {
        try {
            if (pricesEnabled && ExtendedApplication.getInstance().pricesEnabled && TradeSessionManager.getInstance().isLoggedIn()) {
                hk.com.lanberel.net.RequestMessageBuilder.getInstance().requestFundhouseEnquiry();
                hk.com.lanberel.net.RequestMessageBuilder.getInstance().requestFundEnquiry();
            }
            if (newsEnabled && ExtendedApplication.getInstance().newsEnabled && TradeSessionManager.getInstance().isLoggedIn()) {
                hk.com.lanberel.net.RequestMessageBuilder.getInstance().requestBondIssuerEnquiry();
                hk.com.lanberel.net.RequestMessageBuilder.getInstance().requestBondEnquiry();
            }
        } catch (Throwable t) {
        }
    }

    public final void postOnMainThread(long delay, Runnable task) {
        // A delay of 0 uses post; any other value is passed to postDelayed as milliseconds.
        if (delay == 0) {
            mainHandler.post(task);
        } else {
            mainHandler.postDelayed(task, delay);
        }
    }

    static {
        emptyDefaultUrl = "";
        defaultDataUrl = "";
        instance = null;
        sessionToken = null;
        sessionId = null;
        enableTrade = false;
        enableQuote = false;
        enableNews = false;
        enableCharts = false;
        enableAlerts = false;
        enableWatchlist = false;
        showDisclaimer = true;
        forceUpdate = false;
        debugLogging = false;
        imageMaxWidth = 800;
        imageMaxHeight = 800;
        imageQuality = 85;
        pollIntervalMs = 2000L;
        useCache = true;
        quoteTitleFontSize = 13;
        quoteValueFontSize = 13;
        scrollTitleBarFontSize = 10;
        resetPasswordAppear = false;
        autoCompleteWaitingTime = 1000L;
        autoCompleteSearch = false;
        oldestAllowedTime = -2592000L;
        oneDayMs = 86400L;

        enableFeatureA = true;
        enableFeatureB = true;
        enableFeatureC = false;
        backgroundServicesStarted = false;

        connectTimeoutMs = 15000L;
        readTimeoutMs = 45000L;

        enableFeatureG = false;
        enableFeatureH = false;
        enableFeatureI = true;
        enableFeatureJ = true;
        dzhiUrlOverride = null;
        lanberelUrlOverride = null;
        newsUrlOverride = null;

        dzhiDisclaimerUrl = "http://corp.example/ke/disclaimer-dzhi.php?platform=android&lang=";
        // Must follow the assignment of dzhiDisclaimerUrl, since it copies that value.
        disclaimerUrlPrefix = dzhiDisclaimerUrl;
        keDisclaimerUrl = "http://corp.example/ke/disclaimer-ke.php?platform=android&lang=";
        orderTypeUrl = "http://corp.example/ke/ordertype.php?platform=android&lang=";
        conditionUrl = "http://corp.example/ke/condition.php?platform=android&lang=";
        conditionUrlBroken = "http://corp.example/ke/condition.php?platform=androidlang=";
        conditionUrlLang = "http://corp.example/ke/condition.php?platform=android&lang=";
        uatQuoteUrlTemplate = "hhhhhhttp://uat.mktinfo.example/mts.web/shk/fd.aspx?mp=N&pc=%s&ac=%s&lg=%s";
        quoteUrlFormat = "http://prod.mktinfo.example/mts.web/shk/fd.aspx?mp=N&pc=%s&ac=%s&lg=%s";
        chartImageUrlFormat = "http://prod.mktinfo.example/mts.web/shk/chart.aspx?pc=%s&mk=%s&ct=%d&w=%d&h=%d&rt=%d";
        keHistoryUrlTemplate = "hhhhhttp://quotes.mob.example/hdata.php?symbol=%@&ftype=%d&delay=%d";
        keBaseUrl = "http://quotes.mob.example/";
        nextViewBaseUrl = "http://www.chartview.example/next/";
        prodBaseUrl = "http://prod.mktinfo.example/mts.web/shk/";

        keBaseUrl2 = "http://quotes.mob.example/";
        hkShUrlTemplate = "http://prod.mktinfo.example/mts.web/shk/hksh.aspx?mp=N&ac=%s";
        hkSzUrlTemplate = "http://prod.mktinfo.example/mts.web/shk/hksz.aspx?mp=N&ac=%s";
        resumeTimeoutMs = 1000;
    }

    /**
     * Plain getters over instance fields, so they return whatever values are current, including
     * changes made after onCreate.
     */
    public boolean getBANNERENABLE() {
        return bannerEnabled;
    }

    public int getDEFAULT_LANGUAGE() {
        return defaultLanguage;
    }

    public String getUrlbannerlink() {
        return urlBannerLink;
    }

    public String getUrlbannerlinkimg() {
        return urlBannerLinkImg;
    }

    public String getUrlbannerlink_sc() {
        return urlBannerLinkSc;
    }

    public String getUrlbannerlinkimg_sc() {
        return urlBannerLinkImgSc;
    }

    public String getUrlbannerlink_tc() {
        return urlBannerLinkTc;
    }

    public String getUrlbannerlinkimg_tc() {
        return urlBannerLinkImgTc;
    }

    public boolean getSHOW_MORE_INFOR() {
        return showMoreInfo;
    }

    public ImageView.ScaleType getUrlbannerType() {
        return bannerScaleType;
    }

    /**
     * Both ForegroundListener methods are final and only delegate, so a subclass changes resume
     * handling by overriding onActivityResumed2; onActivityBackgrounded is itself final.
     */
    @Override
    public final boolean onActivityResumed(Activity activity) {
        return onActivityResumed2(activity);
    }

    @Override
    public final void onBackground() {
        onActivityBackgrounded();
    }
}
