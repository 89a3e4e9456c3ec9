/*
 * Starts the market info server and a ServerSession before each test, logs an account in through
 * the request builder, and waits for the DZHI entitlement singleton to reach a named state, then
 * checks that the trade session reports a real-time HKEX entitlement and its login info.
 */
package hk.com.lanberel.quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import hk.com.lanberel.ServerSession;
import hk.com.lanberel.ui.UiWait;
import hk.com.lanberel.net.RequestMessageBuilder;
import hk.com.lanberel.net.TradeSessionManager;
import marketinfo.MarketInfoServer;

/** The DZHI market-data login the trade server hands out, against the replacement login service. */
@RunWith(RobolectricTestRunner.class)
public class DzhiEntitlementTest {

    private ServerSession session;

    @Before
    public void setUp() throws Exception {
        MarketInfoServer.start();
        session = new ServerSession();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /**
     * Sends the login with a fixed password, then polls until DzhiEntitlement's state name equals
     * state, so the assertions after it see the entitlement that the login produced.
     */
    private static void loginAndAwait(String account, final String state) throws Exception {
        RequestMessageBuilder.authenticateClient(account, "demo1234");
        UiWait.await(() -> DzhiEntitlement.getInstance().getStateName().equals(state));
    }

    @Test
    public void realTimeServiceGivesRealTimeHkexQuotes() throws Exception {
        assertFalse(TradeSessionManager.getInstance().hasRealtimeEntitlement("HKEX"));
        loginAndAwait("DZ1", "CHECKED_OK");
        assertTrue(TradeSessionManager.getInstance().hasRealtimeEntitlement("HKEX"));
        assertEquals("DZ0001", TradeSessionManager.getInstance().getEntitlementInfo("HKEX"));
    }
}
