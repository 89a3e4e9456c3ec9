package hk.com.lanberel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.res.R;
import hk.com.lanberel.net.RequestMessageBuilder;
import hk.com.lanberel.net.TradeSessionManager;
import hk.com.lanberel.ui.activity.AfterLoginMainActivity;
import hk.lanberel.ketradepro.marketinfo.util.AndroidUtils;
import servers.Servers;

/** Portfolio, account summary, deposit, withdrawal and cash history against the replacement trade server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExtendedApplication.class)
public class PortfolioScreensTest {

    private Servers servers;

    @Before
    public void setUp() throws Exception {
        // as the application does at start (BLACKWApplication)
        AndroidUtils.setGlobalContext(RuntimeEnvironment.getApplication());
        servers = Servers.start();
        servers.price.tickMs = 3600000;
        RequestMessageBuilder.authenticateClient("DEMO1", "demo1234");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return TradeSessionManager.getInstance().isLoggedIn();
            }
        });
    }

    @After
    public void tearDown() {
        TradeSessionManager.getInstance().setCallback(null);
        servers.stop();
    }

    @Test
    public void portfolioShowsTheServersPositionsAndChangesAfterAFill() throws Exception {
        final AfterLoginMainActivity activity = Robolectric.buildActivity(AfterLoginMainActivity.class).setup().get();
        activity.showPage(5);
        final ListView[] found = new ListView[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                found[0] = (ListView) activity.findViewById(R.id.portfolio_list_view);
                return found[0] != null && found[0].getAdapter() != null && found[0].getAdapter().getCount() == 2;
            }
        });
        final ListView list = found[0];
        assertEquals("HKEX - 00005 - HSBC HOLDINGS", rowText(list, 0, R.id.portfolio_name));
        assertEquals("Qty: 2,000", rowText(list, 0, R.id.portfolio_qty));
        // 500,000 HKD + 10,000 USD at 7.8, and P/L (62.5-58.2)*2000 + (380-350)*300
        assertEquals("595,600 HKD", text(activity, R.id.total_equity_text_view));

        RequestMessageBuilder.requestAddOrder("B", "HKEX", "00941", "L", "80", "500", "DAY", "", "", "", "", "");
        activity.findViewById(R.id.contentFrame).findViewById(R.id.portfolio_refresh_button).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) activity.findViewById(R.id.portfolio_list_view)).getAdapter().getCount() == 3;
            }
        });
        assertEquals("HKEX - 00941 - CHINA MOBILE", rowText((ListView) activity.findViewById(R.id.portfolio_list_view), 2, R.id.portfolio_name));
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String rowText(ListView list, int row, int id) {
        View v = list.getAdapter().getView(row, null, list);
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Runs the main looper (where the app posts replies) until the condition holds, at most 15 s. */
    static void await(Callable<Boolean> condition) throws Exception {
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
