package hk.com.lanberel.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import hk.com.lanberel.net.RequestMessageBuilder;
import hk.com.lanberel.net.RequestPacket;
import hk.com.lanberel.net.ResponseListener;
import hk.com.lanberel.net.TradeSessionManager;
import hk.com.lanberel.quote.AppResources;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.client_auth_response;
import hk.lanberel.ketradepro.marketinfo.AppSettings;
import hk.lanberel.ketradepro.marketinfo.MarketInfoEnums;
import hk.lanberel.ketradepro.marketinfo.util.AndroidUtils;
import servers.Servers;

/**
 * The replacement servers and a logged-in trade session for a screen test; stop() closes both and
 * gives back the market-info settings a login changes, so later test classes find them as before.
 */
final class TradeTestSession {

    final Servers servers;
    private final AppSettings marketInfo = AppSettings.getInstance();
    private final int licenseType = marketInfo.getLicenseType(), indexbarInterval = marketInfo.getIndexbarQuoteRequestInterval();
    private final ArrayList<MarketInfoEnums.MarketRegion> indexesTable = marketInfo.getIndexesTable();
    private final boolean autoComplete = marketInfo.getAutoCompleteSearch(), hkRealTime = marketInfo.isHKIndexesRealTime(),
            chinaRealTime = marketInfo.isChinaIndexesRealTime();

    TradeTestSession(String account, long priceTickMs) throws Exception {
        // as the application does at start (BLACKWApplication)
        AndroidUtils.setGlobalContext(RuntimeEnvironment.getApplication());
        // a new process has no preferences or inflater of an earlier test's application cached
        for (String cached : new String[] {"defaultPreferences", "layoutInflater"}) {
            Field f = AppResources.class.getDeclaredField(cached);
            f.setAccessible(true);
            f.set(AppResources.getInstance(), null);
        }
        servers = Servers.start();
        servers.price.tickMs = priceTickMs;
        final boolean[] done = new boolean[1];
        TradeSessionManager.getInstance().setCallback(new ResponseListener() {
            public void onResponse2(RequestPacket request, XMLApiResponseMessage response, int type) {
                done[0] |= response instanceof client_auth_response;
            }

            public void onConnectionLost() {
            }
        });
        RequestMessageBuilder.authenticateClient(account, "demo1234");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return done[0] && TradeSessionManager.getInstance().getExchangeMaster() != null;
            }
        });
        TradeSessionManager.getInstance().setCallback(null);
    }

    void stop() {
        TradeSessionManager.getInstance().setCallback(null);
        TradeSessionManager.getInstance().restoreSoTimeout();
        servers.stop();
        marketInfo.setLicenseType(licenseType);
        marketInfo.setIndexesTable(indexesTable);
        marketInfo.setIndexbarQuoteRequestInterval(indexbarInterval);
        marketInfo.setAutoCompleteSearch(autoComplete);
        marketInfo.setHKIndexesRealTime(hkRealTime);
        marketInfo.setChinaIndexesRealTime(chinaRealTime);
    }

    /** Runs the main looper (where the app posts replies), clock included, until the condition holds, at most 30 s. */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }
}
