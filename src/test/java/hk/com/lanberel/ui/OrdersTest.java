package hk.com.lanberel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.blackw.trade.R;
import hk.com.lanberel.net.RequestMessageBuilder;
import hk.com.lanberel.net.TradeSessionManager;
import hk.com.lanberel.ui.activity.AfterLoginMainActivity;
import hk.com.lanberel.ui.activity.QuotePriceActivity;
import hk.com.lanberel.ui.fragment.QuoteOrderInputFragment;
import hk.com.lanberel.ui.fragment.dialog.ConfirmationDialogFragment;
import hk.com.lanberel.xml.model.order_response_order;
import hk.lanberel.ketradepro.marketinfo.AppSettings;
import hk.lanberel.ketradepro.marketinfo.MarketInfoEnums;
import servers.Servers;
import servers.TradeData;

/** Order jobs from the after-login screens against the replacement trade server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExtendedApplication.class)
public class OrdersTest {

    private Servers servers;
    private AfterLoginMainActivity home;
    /** Market-info settings a login changes, given back afterwards (as TradeSessionTest does). */
    private final AppSettings marketInfo = AppSettings.getInstance();
    private int licenseType, indexbarInterval;
    private ArrayList<MarketInfoEnums.MarketRegion> indexesTable;
    private boolean autoComplete, hkRealTime, chinaRealTime;

    @Before
    public void setUp() throws Exception {
        licenseType = marketInfo.getLicenseType();
        indexesTable = marketInfo.getIndexesTable();
        indexbarInterval = marketInfo.getIndexbarQuoteRequestInterval();
        autoComplete = marketInfo.getAutoCompleteSearch();
        hkRealTime = marketInfo.isHKIndexesRealTime();
        chinaRealTime = marketInfo.isChinaIndexesRealTime();
        servers = Servers.start();
        RequestMessageBuilder.authenticateClient("DEMO1", "demo1234");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return TradeSessionManager.getInstance().isLoggedIn() && TradeSessionManager.getInstance().getExchangeMaster() != null;
            }
        });
        home = Robolectric.buildActivity(AfterLoginMainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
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

    @Test
    public void buyAndSellFromTheTicketAppearInTheOrderBook() throws Exception {
        // a watchlist row opens the quote page, whose ticket places the orders
        QuotePriceActivity.startQuote(home, "HKEX", "00700", "TENCENT", "HKD");
        Activity quote = Robolectric.buildActivity(QuotePriceActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        QuoteOrderInputFragment ticket = (QuoteOrderInputFragment) quote.getFragmentManager()
                .findFragmentById(R.id.quoteprice_order_input_fragment);
        place(quote, ticket, ticket.buyButton, "370", "100");
        place(quote, ticket, ticket.sellButton, "390", "100");

        final ListView list = page(2); // pending orders
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 2;
            }
        });
        for (int i = 0; i < 2; i++) {
            order_response_order shown = (order_response_order) list.getAdapter().getItem(i);
            TradeData.Order kept = servers.data.order("DEMO1", shown.order_no);
            assertNotNull(shown.order_no, kept);
            assertEquals(kept.status, shown.order_status);
            assertEquals("NEW", shown.order_status);
            assertEquals(shown.bs_flag.equals("B") ? 370 : 390, kept.price, 1e-9);
            assertEquals(100, kept.qty);
        }
    }

    /** Shows a page of the after-login screen and returns its order list. */
    private ListView page(int index) {
        home.showPage(index);
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) home.getFragmentManager().findFragmentById(R.id.contentFrame).getView().findViewById(R.id.order_list);
    }

    /** Fills price and quantity, taps buy or sell, and confirms the dialog once its OK counts. */
    private void place(Activity host, QuoteOrderInputFragment ticket, android.view.View side, String price, String qty)
            throws Exception {
        int before = servers.trade.received.size();
        ((EditText) ticket.getView().findViewById(R.id.price_input)).setText(price);
        ((EditText) ticket.getView().findViewById(R.id.qty_input)).setText(qty);
        side.performClick();
        confirm(host);
        assertNotNull(servers.trade.await("order_action:Add", before, 5000));
    }

    static void confirm(Activity host) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        ConfirmationDialogFragment dialog = null;
        for (Fragment f : host.getFragmentManager().getFragments()) {
            if (f instanceof ConfirmationDialogFragment) {
                dialog = (ConfirmationDialogFragment) f;
            }
        }
        assertNotNull("no confirmation dialog", dialog);
        Thread.sleep(1100); // OK counts only once the confirmation delay has passed
        dialog.getOKButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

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
