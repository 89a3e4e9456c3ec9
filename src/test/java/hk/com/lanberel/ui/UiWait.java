package hk.com.lanberel.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Callable;

import hk.lanberel.ketradepro.marketinfo.AppSettings;
import hk.lanberel.ketradepro.marketinfo.MarketInfoEnums;

/** Waiting on the app's screens while the replacement servers answer on other threads. */
public final class UiWait {

    private UiWait() {
    }

    /**
     * Runs the main looper (where the app posts replies, some of them delayed) until the condition
     * holds, at most 30 s; the looper's clock moves on with the wait. A condition that throws (a
     * view not there yet) does not hold.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            try {
                if (condition.call()) {
                    return;
                }
            } catch (RuntimeException notYet) {
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /**
     * A login changes market-info settings from user_setting, and the screens the language; the returned runnable gives them back so
     * later test classes see them as they found them.
     */
    public static Runnable keepMarketInfoSettings() {
        final AppSettings m = AppSettings.getInstance();
        final int licenseType = m.getLicenseType(), interval = m.getIndexbarQuoteRequestInterval();
        final ArrayList<MarketInfoEnums.MarketRegion> table = m.getIndexesTable();
        final boolean autoComplete = m.getAutoCompleteSearch(), hk = m.isHKIndexesRealTime(), china = m.isChinaIndexesRealTime(),
                world = m.isWorldIndexesRealTime(), demoMode = m.demoMode;
        final String[] hkCodes = m.getHKIndexesCode(), chinaCodes = m.getChinaIndexesCode(), worldCodes = m.getWorldIndexCode();
        final MarketInfoEnums.Language language = m.getLanguage();
        final Locale locale = Locale.getDefault();
        return () -> {
            m.setLanguage(language);
            Locale.setDefault(locale);
            m.setLicenseType(licenseType);
            m.setIndexesTable(table);
            m.setIndexbarQuoteRequestInterval(interval);
            m.setAutoCompleteSearch(autoComplete);
            m.setHKIndexesRealTime(hk);
            m.setChinaIndexesRealTime(china);
            m.setWorldIndexesRealTime(world);
            m.demoMode = demoMode;
            m.setHKIndexesCode(hkCodes);
            m.setChinaIndexesCode(chinaCodes);
            m.setWorldIndexCode(worldCodes);
        };
    }

    /** The next screen the activity starts. */
    public static Intent awaitStarted(final Activity a) throws Exception {
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }
}
