package hk.lanberel.ketradepro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import hk.lanberel.ketradepro.marketinfo.network.MarketInfoService;
import marketinfo.MarketInfoServer;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What Android and the network give the market-info code in a test: the replacement market-info
 * server, the MarketInfoService bound for spice managers, and main-looper turns until a condition
 * holds.
 */
final class MarketInfoHost {

    private MarketInfoHost() {
    }

    static void start() throws Exception {
        MarketInfoServer.start();
        Application app = RuntimeEnvironment.getApplication();
        MarketInfoService service = Robolectric.setupService(MarketInfoService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MarketInfoService.class),
                service.onBind(new Intent(app, MarketInfoService.class)));
    }

    /** Runs the main looper (clock included) until the condition holds; fails after 10 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Boolean ok;
            try {
                ok = condition.call();
            } catch (RuntimeException e) {
                ok = false;
            }
            if (Boolean.TRUE.equals(ok)) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met in 10 s");
            }
            Thread.sleep(20);
        }
    }
}
