package hk.lanberel.ketradepro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import hk.lanberel.ketradepro.marketinfo.network.MarketInfoService;
import marketinfo.MarketInfoServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What Android and the network give the market-info code in a test: the replacement market-info
 * server, the MarketInfoService bound for spice managers.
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
}
