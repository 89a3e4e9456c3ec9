/*
 * Tests the trade and price connections against replacement servers that ServerSession starts for
 * each test. A callback set on TradeSessionManager in setUp collects every response and counts
 * lost connections. The helpers poll that list with UiWait.await until a response of a given type
 * arrives. The tests then compare what the servers received with what the managers report for
 * login, refused login, keep-alive and re-login, logout, a duplicate login, price streaming and
 * order toasts. tearDown stops the session, which also clears this callback.
 */
package hk.com.lanberel.net;

import static hk.com.lanberel.ui.UiWait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.ServerSession;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.client_auth_response;
import servers.Msg;
import servers.Servers;

/** The trade and price sessions of the app against the replacement servers. */
@RunWith(RobolectricTestRunner.class)
public class TradeSessionTest {

    private ServerSession session;
    private Servers servers;
    /**
     * Holds every response the callback sees, in arrival order. awaitResponse scans it from the
     * start, so an earlier response of the same type satisfies a later wait unless the list is
     * cleared.
     */
    private final List<XMLApiResponseMessage> responses = new ArrayList<>();
    private int connectionsLost;

    @Before
    public void setUp() throws Exception {
        session = new ServerSession();
        servers = session.servers;
        TradeSessionManager.getInstance().setCallback(new ResponseListener() {
            @Override
            public void onResponse2(RequestPacket request, XMLApiResponseMessage response, int type) {
                responses.add(response);
            }

            @Override
            public void onConnectionLost() {
                connectionsLost++;
            }
        });
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void loginStoresTheClientAuthResponse() throws Exception {
        // Logs in with a lower-case user; both the stored reply and the request the server saw
        // must carry the upper-case code.
        login("demo1", "demo1234");
        client_auth_response auth = TradeSessionManager.getInstance().getClientAuthResponse();
        assertEquals("DEMO1", auth.client_acc_code);
        assertEquals("Chan Tai Man", TradeSessionManager.getInstance().getClientAccName());
        assertTrue(TradeSessionManager.getInstance().hasRealtimeEntitlement("HKEX"));
        Msg.Req sent = servers.trade.await("client_auth", 0, 1000);
        assertEquals("DEMO1", sent.get("client_acc_code"));
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersError() throws Exception {
        RequestMessageBuilder.authenticateClient("DEMO1", "wrong");
        XMLApiResponseMessage reply = awaitResponse("response");
        // A wrong password comes back as a plain response with status "1" and the server's error
        // code and text, and the session stays logged out.
        assertEquals("1", reply.status);
        assertEquals("Error.InvalidUserOrPassword", reply.errorCode);
        assertEquals("Invalid user or password.", reply.error);
        assertFalse(TradeSessionManager.getInstance().isLoggedIn());
    }

    @Test
    public void keepAliveWhileIdleAndReloginWithTheSessionIdAfterADrop() throws Exception {
        login("DEMO1", "demo1234");
        // The session id from the first login is kept, to check that the later re-login reuses it.
        String sessionId = TradeSessionManager.getInstance().getUserSetting().SessionID;
        // Both timeouts and the automatic timeout are global; the old timeouts are saved, and
        // everything is put back in finally so later tests are not affected.
        long up = ExtendedApplication.connectTimeoutMs, down = ExtendedApplication.readTimeoutMs;
        ExtendedApplication.connectTimeoutMs = 0;
        ExtendedApplication.readTimeoutMs = 0;
        TradeSessionManager.getInstance().setAutomaticTimeout(2);
        try {
            // before holds the number of requests the server already had, so only a keep-alive
            // sent after this point counts.
            int before = servers.trade.received.size();
            // The task is run directly rather than scheduled, so each keep-alive happens exactly
            // when the test asks for it.
            new KeepAliveTimerTask().run();
            assertNotNull(servers.trade.await("keep_alive", before, 5000));

            // the line drops: the next keep-alive gets no answer and the connection is given up
            servers.trade.dropAll();
            // After dropAll, the keep-alive gets no answer, and the callback must report a lost
            // connection.
            new KeepAliveTimerTask().run();
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return connectionsLost > 0;
                }
            });
            before = servers.trade.received.size();
            // The list is cleared so the first login's client_auth_response cannot satisfy the
            // wait below.
            responses.clear();
            // The next keep-alive finds no connection and must log in again, sending the saved
            // session_id.
            new KeepAliveTimerTask().run();
            Msg.Req relogin = servers.trade.await("client_auth", before, 10000);
            assertEquals(sessionId, relogin.get("session_id"));
            awaitResponse("client_auth_response");
            assertEquals("DEMO1", TradeSessionManager.getInstance().getClientAccCode());
        } finally {
            ExtendedApplication.connectTimeoutMs = up;
            ExtendedApplication.readTimeoutMs = down;
            TradeSessionManager.getInstance().setAutomaticTimeout(15);
        }
    }

    @Test
    public void logoutClosesBothSockets() throws Exception {
        login("DEMO1", "demo1234");
        awaitPriceLogin();
        showScreen();
        ExtendedApplication.getInstance().logout(null);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Logout must leave no open connection on either replacement server.
                return servers.trade.snapshot().isEmpty() && servers.price.snapshot().isEmpty();
            }
        });
        assertFalse(TradeSessionManager.getInstance().isLoggedIn());
    }

    @Test
    public void duplicateLoginForcesLogout() throws Exception {
        login("DEMO1", "demo1234");
        showScreen();
        // the same account logs in on another device
        try (Socket other = new Socket("127.0.0.1", 28120)) {
            byte[] b = ("<message type=\"client_auth\" msgnum=\"other_1\"><client_acc_code>DEMO1</client_acc_code>"
                    + "<pwd>demo1234</pwd></message>").getBytes(StandardCharsets.UTF_8);
            OutputStream out = other.getOutputStream();
            out.write(new byte[]{(byte) b.length, (byte) (b.length >> 8), 0, 0});
            out.write(b);
            out.flush();
            await(new Callable<Boolean>() {
                public Boolean call() {
                    // logout() clears the session before it starts the login screen, on the connection's thread
                    return !TradeSessionManager.getInstance().isLoggedIn()
                            && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
                }
            });
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The login screen that was started must carry a prompt that names the account holder.
            assertTrue(next.getStringExtra(ExtendedActivity.messagePromptAction).contains("Chan Tai Man"));
        }
    }

    @Test
    public void subscribedQuoteReachesTheListenerAndTheCache() throws Exception {
        // The price server's tick interval is set before login, so it applies to the connection
        // made there.
        servers.price.tickMs = 200;
        login("DEMO1", "demo1234");
        awaitPriceLogin();
        final List<HashMap<Integer, String>> quotes = new ArrayList<>();
        PriceStreamingManager.getInstance().setCallback(new PriceListener() {
            @Override
            public void onPriceUpdate(HashMap<Integer, String> quote) {
                // Each update is copied, so the list keeps the values as they were delivered.
                quotes.add(new HashMap<>(quote));
            }
        });
        // At least two updates are awaited. The first must be for the subscribed code, and the
        // cache must then hold that product's fields under their integer keys.
        RequestMessageBuilder.queuePriceRegistration("HKEX", "00005", false);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return quotes.size() >= 2;
            }
        });
        assertEquals("00005", quotes.get(0).get(PriceStreamingManager.KEY_PRODUCT_CODE));
        HashMap<Integer, String> cached = PriceStreamingManager.getInstance().getCachedQuote("HKEX", "00005");
        assertEquals("HSBC HOLDINGS", cached.get(2));
        assertEquals("400", cached.get(9));
        assertNotNull(cached.get(1));
    }

    /** The screen the user is on, as ExtendedActivity.onResume reports it. */
    private static void showScreen() {
        ExtendedApplication.getInstance().onActivityResumed2(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @Test
    public void aFillIsToastedOncePerStatus() throws Exception {
        login("DEMO1", "demo1234");
        // a buy at the market price is queued (NEW) and filled (FEX): the fill comes as a trade
        // and an order notification with the same text
        RequestMessageBuilder.requestAddOrder("B", "HKEX", "00005", "L", "62.5", "400", "DAY", null, null, null, null, "N");
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The position must reach 2400, which is 400 more than the account held before,
                // and two toasts must have shown.
                return servers.data.qty("DEMO1", "HKEX", "00005") == 2400 && ShadowToast.shownToastCount() >= 2;
            }
        });
        // Ten more idle rounds, 50 ms apart, give any repeated toast time to appear. The fill
        // arrives as both a trade and an order notification, yet only two toasts may show, one per
        // status.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("HKEX 00005"));
    }

    private void login(String user, String pwd) throws Exception {
        RequestMessageBuilder.authenticateClient(user, pwd);
        awaitResponse("client_auth_response");
    }

    private void awaitPriceLogin() throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The price login counts once the first line the price server received starts with
                // LOGIN= and its first connection reports loggedIn.
                return servers.price.received.size() > 0 && servers.price.received.get(0).startsWith("LOGIN=")
                        && !servers.price.snapshot().isEmpty() && servers.price.snapshot().get(0).loggedIn;
            }
        });
    }

    private XMLApiResponseMessage awaitResponse(final String type) throws Exception {
        // A one-element array lets the anonymous Callable hand back its match; the first response
        // of the type in the list wins, and null entries are skipped.
        final XMLApiResponseMessage[] found = new XMLApiResponseMessage[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                for (XMLApiResponseMessage r : responses) {
                    if (r != null && type.equals(r.type)) {
                        found[0] = r;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }
}
