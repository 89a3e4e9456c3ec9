package hk.com.lanberel.ui;

import static hk.com.lanberel.ui.UiWait.await;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import hk.com.lanberel.ServerSession;
import hk.com.lanberel.net.RequestMessageBuilder;
import hk.com.lanberel.net.RequestPacket;
import hk.com.lanberel.net.ResponseListener;
import hk.com.lanberel.net.TradeSessionManager;
import hk.com.lanberel.quote.AppResources;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.client_auth_response;
import servers.Servers;

/**
 * The replacement servers and a logged-in trade session for a screen test; stop() closes both and
 * gives back the market-info settings a login changes, so later test classes find them as before.
 */
final class TradeTestSession {

    private final ServerSession session = new ServerSession();
    final Servers servers = session.servers;

    TradeTestSession(String account, long priceTickMs) throws Exception {
        // a new process has no preferences or inflater of an earlier test's application cached
        for (String cached : new String[] {"defaultPreferences", "layoutInflater"}) {
            Field f = AppResources.class.getDeclaredField(cached);
            f.setAccessible(true);
            f.set(AppResources.getInstance(), null);
        }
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
        session.stop();
    }
}
