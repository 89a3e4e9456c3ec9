package hk.com.lanberel;

import hk.com.lanberel.net.TradeSessionManager;
import hk.com.lanberel.ui.UiWait;
import servers.Servers;

/**
 * Test helper: the replacement trade and price servers for one test, with the market-info settings
 * and the language a login or a screen changes given back at the end (so later test classes see
 * them as found).
 */
public final class ServerSession {

    public final Servers servers;
    private final Runnable restoreMarketInfo = UiWait.keepMarketInfoSettings();

    public ServerSession() throws Exception {
        servers = Servers.start();
    }

    public void stop() {
        TradeSessionManager.getInstance().setCallback(null);
        try {
            TradeSessionManager.getInstance().endSession();
        } finally {
            servers.stop();
        }
        restoreMarketInfo.run();
    }
}
