/*
 * Drives the IPO list page of the after-login main screen against the test servers. One test fills
 * in the application form and checks that the request the server received and the row the page
 * lists both match the server's stored application. The other test cancels an application and
 * checks the server's list and cash. Each test gets a fresh TradeTestSession and main activity in
 * setUp, and tearDown stops the session. Rows are reached through their adapters, and the main
 * looper is idled by hand after each click so that posted UI work runs.
 */
package hk.com.lanberel.ui;

import static hk.com.lanberel.ui.UiWait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import hk.com.lanberel.blackw.trade.R;
import hk.com.lanberel.net.RequestMessageBuilder;
import hk.com.lanberel.ui.activity.BLACKWAfterLoginMainActivity;
import hk.com.lanberel.ui.activity.IPOAppActivity;
import hk.com.lanberel.ui.fragment.SecIPOAppListFragment;
import hk.com.lanberel.ui.fragment.dialog.ImageDialogFragment;
import hk.com.lanberel.xml.model.client_ipo_enq_response_application;
import servers.Servers;

/** IPO jobs from the IPO page of the after-login screen against the replacement trade server. */
@RunWith(RobolectricTestRunner.class)
public class IpoTest {

    private TradeTestSession session;
    private Servers servers;
    private ActivityController<BLACKWAfterLoginMainActivity> main;
    private ListView ipos, applications;

    @Before
    public void setUp() throws Exception {
        session = new TradeTestSession("DEMO1", 1000);
        servers = session.servers;
        main = Robolectric.buildActivity(BLACKWAfterLoginMainActivity.class).setup();
        main.get().goToPage(7); // IPO application list
        // Idling lets the page switch commit its fragment; the loop then takes the view of the
        // last SecIPOAppListFragment found, and if none is present page stays null and setUp fails
        // with a NullPointerException.
        shadowOf(Looper.getMainLooper()).idle();
        View page = null;
        for (Fragment f : main.get().getFragmentManager().getFragments()) {
            if (f instanceof SecIPOAppListFragment) {
                page = f.getView();
            }
        }
        ipos = (ListView) page.findViewById(R.id.ipo_list_view);
        applications = (ListView) page.findViewById(R.id.application_list_view);
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void applicationFromTheFormAppearsInMyApplications() throws Exception {
        awaitCount(ipos, 1);
        // getView with no recycled view builds a fresh row whose click starts IPOAppActivity; that
        // intent is then taken from the main activity's shadow to build the form screen.
        ipos.getAdapter().getView(0, null, ipos).performClick();
        IPOAppActivity app = Robolectric.buildActivity(IPOAppActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        app.findViewById(R.id.ipo_switch_button).performClick();
        assertEquals(View.VISIBLE, app.findViewById(R.id.ipo_app_form_button).getVisibility());
        choose(app.findViewById(R.id.qty_button), 1);        // 1,000 shares
        choose(app.findViewById(R.id.loan_ratio_button), 1); // 90 % loan
        app.findViewById(R.id.submit_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ImageDialogFragment confirm = null;
        for (Fragment f : app.getFragmentManager().getFragments()) {
            if (f instanceof ImageDialogFragment) {
                confirm = (ImageDialogFragment) f;
            }
        }
        assertNotNull(confirm);
        // The message count is taken just before OK, so the await below only matches an ipo_add
        // sent by this click.
        int before = servers.trade.received.size();
        confirm.getView().findViewById(R.id.ok_button).performClick();
        assertEquals("1000", servers.trade.await("ipo_add", before, 5000).get("qty"));
        assertTrue(app.isFinishing());

        main.pause().resume(); // back on the IPO page
        awaitCount(applications, 1);
        client_ipo_enq_response_application shown = (client_ipo_enq_response_application) applications.getAdapter().getItem(0);
        Map<String, String> kept = servers.data.ipoApplications.get(0);
        assertEquals("09988", shown.product_code);
        assertEquals(kept.get("amount"), shown.amount);
        assertEquals(kept.get("loan_amt"), shown.loan_amt);
        assertEquals(kept.get("charge"), shown.charge);
        // The 90 % loan choice gives loan_amt = 12121 × 0.9 = 10908.9.
        assertEquals(12121, Double.parseDouble(shown.amount), 1e-9);
        assertEquals(10908.9, Double.parseDouble(shown.loan_amt), 1e-6);
    }

    @Test
    public void cancellingAnApplicationRemovesIt() throws Exception {
        RequestMessageBuilder.requestIpoAdd("HKEX", "09988", "500", "90"); // set-up, with a loan's interest
        servers.trade.await("ipo_add", 0, 5000);
        main.pause().resume();
        awaitCount(applications, 1);
        // The row is built from the adapter and its cancel button is clicked directly; the
        // positive button of the alert that follows confirms the cancel.
        applications.getAdapter().getView(0, null, applications).findViewById(R.id.cancel_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        servers.trade.await("ipo_cancel", 0, 5000);
        // Each poll advances the main looper by 200 ms of simulated time, so about five polls let
        // the delayed reload run before the list can be empty.
        await(new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the page reloads 1 s after the reply
                return applications.getAdapter().getCount() == 0;
            }
        });
        assertTrue(servers.data.ipoApplications.isEmpty());
        assertEquals(500000, servers.data.cash("DEMO1", "HKD"), 1e-6); // refunded as held
    }

    /** Picks an entry of the list dialog a form button opens. */
    private static void choose(View button, int index) {
        // Idling after the click shows the list dialog, and idling after the item click runs its
        // selection handler before the caller reads the form.
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void awaitCount(final ListView list, final int n) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The adapter can still be null before the page's data arrives, so it is checked
                // before counting; the count must be exactly n.
                return list.getAdapter() != null && list.getAdapter().getCount() == n;
            }
        });
    }
}
