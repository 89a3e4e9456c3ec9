package hk.com.lanberel.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import hk.lanberel.ketradepro.marketinfo.AppSettings;
import hk.lanberel.ketradepro.marketinfo.MarketInfoEnums;

/** Waiting on the app's screens while the replacement servers answer on other threads. */
final class UiWait {

    private UiWait() {
    }

    /**
     * Runs the main looper (where the app posts replies, some of them delayed) until the condition
     * holds, at most 15 s; the looper's clock moves on with the wait.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /**
     * A login changes market-info settings from user_setting, and the pre-login screen the language; the returned runnable gives them back so
     * later test classes see them as they found them.
     */
    static Runnable keepMarketInfoSettings() {
        final AppSettings m = AppSettings.getInstance();
        final int licenseType = m.getLicenseType(), interval = m.getIndexbarQuoteRequestInterval();
        final ArrayList<MarketInfoEnums.MarketRegion> table = m.getIndexesTable();
        final boolean autoComplete = m.getAutoCompleteSearch(), hk = m.isHKIndexesRealTime(), china = m.isChinaIndexesRealTime();
        final MarketInfoEnums.Language language = m.getLanguage();
        final java.util.Locale locale = java.util.Locale.getDefault();
        return () -> {
            m.setLanguage(language);
            java.util.Locale.setDefault(locale);
            m.setLicenseType(licenseType);
            m.setIndexesTable(table);
            m.setIndexbarQuoteRequestInterval(interval);
            m.setAutoCompleteSearch(autoComplete);
            m.setHKIndexesRealTime(hk);
            m.setChinaIndexesRealTime(china);
        };
    }

    /** The next screen the activity starts. */
    static Intent awaitStarted(final Activity a) throws Exception {
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }
}
