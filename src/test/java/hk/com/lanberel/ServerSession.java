package hk.com.lanberel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Callable;

import hk.com.lanberel.net.TradeSessionManager;
import hk.lanberel.ketradepro.marketinfo.AppSettings;
import hk.lanberel.ketradepro.marketinfo.MarketInfoEnums;
import servers.Servers;

/**
 * Test helper: the replacement trade and price servers for one test, with the market-info settings
 * and the language a login or a screen changes given back at the end (so later test classes see
 * them as found).
 */
public final class ServerSession {

    public final Servers servers;
    private final AppSettings marketInfo = AppSettings.getInstance();
    private final int licenseType = marketInfo.getLicenseType(), indexbarInterval = marketInfo.getIndexbarQuoteRequestInterval();
    private final ArrayList<MarketInfoEnums.MarketRegion> indexesTable = marketInfo.getIndexesTable();
    private final boolean autoComplete = marketInfo.getAutoCompleteSearch(), hkRealTime = marketInfo.isHKIndexesRealTime(),
            chinaRealTime = marketInfo.isChinaIndexesRealTime();
    private final MarketInfoEnums.Language language = marketInfo.getLanguage();
    private final Locale locale = Locale.getDefault();

    public ServerSession() throws Exception {
        servers = Servers.start();
    }

    public void stop() {
        try {
            TradeSessionManager.getInstance().restoreSoTimeout();
        } finally {
            servers.stop();
        }
        marketInfo.setLicenseType(licenseType);
        marketInfo.setIndexesTable(indexesTable);
        marketInfo.setIndexbarQuoteRequestInterval(indexbarInterval);
        marketInfo.setAutoCompleteSearch(autoComplete);
        marketInfo.setHKIndexesRealTime(hkRealTime);
        marketInfo.setChinaIndexesRealTime(chinaRealTime);
        marketInfo.setLanguage(language);
        Locale.setDefault(locale);
    }

    /** Runs the main looper (where the app handles replies) until the condition holds, at most 15 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
