/*
 * Checks the portfolio, account summary, deposit, withdrawal and cash history screens against a
 * TradeTestSession for DEMO1, created before each test and stopped after it. Tests build the
 * after-login activities, switch page, and poll with await until views that are filled
 * asynchronously hold data. They then compare the shown text with the server's positions and
 * balances and with the requests it received. Helpers find a shown fragment by class, count
 * received requests of one kind, wait for and dismiss a dialog with given text, and read a
 * TextView from a view, an activity or a list row.
 */
package hk.com.lanberel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static hk.com.lanberel.ui.UiWait.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import hk.com.lanberel.res.R;
import hk.com.lanberel.net.RequestMessageBuilder;
import hk.com.lanberel.net.TradeSessionManager;
import hk.com.lanberel.ui.activity.AfterLoginMainActivity;
import hk.com.lanberel.ui.activity.BLACKWAfterLoginMainActivity;
import hk.com.lanberel.ui.activity.FundIOListActivity;
import hk.com.lanberel.ui.fragment.BankDepositFragment;
import hk.com.lanberel.ui.fragment.WithdrawalFragment;
import servers.Msg;
import servers.Servers;

/** Portfolio, account summary, deposit, withdrawal and cash history against the replacement trade server. */
@RunWith(RobolectricTestRunner.class)
public class PortfolioScreensTest {

    private TradeTestSession session;
    private Servers servers;

    @Before
    public void setUp() throws Exception {
        // Every expected amount, position and bank in these tests belongs to the DEMO1 account
        // opened here.
        session = new TradeTestSession("DEMO1", 3600000);
        servers = session.servers;
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void portfolioShowsTheServersPositionsAndChangesAfterAFill() throws Exception {
        final AfterLoginMainActivity activity = Robolectric.buildActivity(AfterLoginMainActivity.class).setup().get();
        activity.showPage(5);
        // A one-element array lets the anonymous Callable hand back the list it found, since it
        // may only read final locals.
        final ListView[] found = new ListView[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                found[0] = (ListView) activity.findViewById(R.id.portfolio_list_view);
                // Polls until the list exists, has an adapter and shows exactly two rows.
                return found[0] != null && found[0].getAdapter() != null && found[0].getAdapter().getCount() == 2;
            }
        });
        final ListView list = found[0];
        assertEquals("HKEX - 00005 - HSBC HOLDINGS", rowText(list, 0, R.id.portfolio_name));
        assertEquals("Qty: 2,000", rowText(list, 0, R.id.portfolio_qty));
        // 500,000 HKD + 10,000 USD at 7.8, and P/L (62.5-58.2)*2000 + (380-350)*300
        assertEquals("595,600 HKD", text(activity, R.id.total_equity_text_view));
        // the day's start: the same cash, and the holdings' margin value at the previous close 2000*62*0.7 + 300*376*0.6
        assertEquals("732,480 HKD", text(activity, R.id.avail_prev_pp_text_view));

        // The buy order is sent through RequestMessageBuilder rather than the UI; after a refresh,
        // a third row for 00941 is expected.
        RequestMessageBuilder.requestAddOrder("B", "HKEX", "00941", "L", "80", "500", "DAY", "", "", "", "", "");
        // The refresh button is looked up inside contentFrame, the area holding the shown page.
        activity.findViewById(R.id.contentFrame).findViewById(R.id.portfolio_refresh_button).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) activity.findViewById(R.id.portfolio_list_view)).getAdapter().getCount() == 3;
            }
        });
        // The new position appears as the third row, index 2.
        assertEquals("HKEX - 00941 - CHINA MOBILE", rowText((ListView) activity.findViewById(R.id.portfolio_list_view), 2, R.id.portfolio_name));
    }

    @Test
    public void summaryShowsTotalsCashPerCurrencyAndTheCreditLimit() throws Exception {
        final BLACKWAfterLoginMainActivity activity = Robolectric.buildActivity(BLACKWAfterLoginMainActivity.class).setup().get();
        activity.goToPage(4); // portfolio
        // Waits for the total cash text to be non-empty before reading the other summary fields.
        await(new Callable<Boolean>() {
            public Boolean call() {
                TextView cash = (TextView) activity.findViewById(R.id.total_cash_value);
                return cash != null && cash.getText().length() > 0;
            }
        });
        assertEquals("578,000", text(activity, R.id.total_cash_value));
        assertEquals("1,000,000", text(activity, R.id.credit_limit_value));
        assertEquals("HKD", text(activity, R.id.cash_currency_1));
        assertEquals("USD", text(activity, R.id.cash_currency_2));
        assertEquals("10,000", text(activity, R.id.cash_amount_2));
        // Requests are counted before the click so only a portfolio request caused by Refresh is
        // matched.
        int from = servers.trade.received.size();
        activity.findViewById(R.id.portfolio_refresh_button).performClick(); // the top bar's Refresh
        assertNotNull(servers.trade.await("portfolio", from, 5000));
    }

    @Test
    public void depositAndWithdrawalAreAcceptedAndListedInTheCashHistory() throws Exception {
        Activity activity = cashTabs();
        // No tab is clicked, so the deposit form is the one showing when the page opens.
        View deposit = fragment(activity, BankDepositFragment.class).getView();
        // the first bank of the list, as the form starts with it
        assertEquals("HKD : Demo Bank 012-345678-001", text(deposit, R.id.bankacc_select_button));
        ((EditText) deposit.findViewById(R.id.amount_edit_text)).setText("1000");
        deposit.findViewById(R.id.send_button).performClick();
        awaitDialog("Your request has been sent.");
        // The request carries the chosen bank in a colon-joined form that differs from the label
        // shown above.
        assertEquals("012:HKD:012-345678-001", servers.trade.await("cash_in", 0, 1000).get("bank_acc_id"));

        activity.findViewById(R.id.second_tab_button).performClick();
        View withdrawal = fragment(activity, WithdrawalFragment.class).getView();
        ((EditText) withdrawal.findViewById(R.id.amount_edit_text)).setText("500");
        withdrawal.findViewById(R.id.send_button).performClick();
        awaitDialog("Your request has been sent.");

        withdrawal.findViewById(R.id.show_history_button).performClick();
        // The show-history click only records an Intent, so the history screen is built from
        // getNextStartedActivity.
        final FundIOListActivity history = Robolectric.buildActivity(FundIOListActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) history.findViewById(R.id.fund_io_list_view);
                return list.getAdapter() != null && list.getAdapter().getCount() == 2;
            }
        });
        ListView list = (ListView) history.findViewById(R.id.fund_io_list_view);
        // The withdrawal is the second entry, index 1, and is listed with a negative amount.
        assertEquals("HKD -500", rowText(list, 1, R.id.cash_amount));
        assertEquals("Approved", rowText(list, 1, R.id.cash_status));
        assertEquals("Withdrawal", rowText(list, 1, R.id.cash_type));
    }

    @Test
    public void withdrawTheMaximumShowsTheBalancesAndSendsThatAmount() throws Exception {
        Activity activity = cashTabs();
        activity.findViewById(R.id.second_tab_button).performClick();
        final View withdrawal = fragment(activity, WithdrawalFragment.class).getView();
        // Ticking the box fills in the maximum, so the test waits for the maximum label before
        // reading.
        withdrawal.findViewById(R.id.fill_max_check_box).performClick();
        await(() -> text(withdrawal, R.id.max_withdrawal_label).length() > 0);
        assertEquals("500,000", text(withdrawal, R.id.ledger_bal_label));
        assertEquals("500,000", text(withdrawal, R.id.max_withdrawal_label));
        // The amount box gets the maximum without thousands separators, unlike the labels.
        assertEquals("500000", ((EditText) withdrawal.findViewById(R.id.amount_edit_text)).getText().toString());
        withdrawal.findViewById(R.id.send_button).performClick();
        awaitDialog("Your request has been sent.");
        // Withdrawing the full 500,000 leaves the server's HKD cash at zero; 0.001 is the delta
        // for comparing doubles.
        assertEquals(0, servers.data.cash("DEMO1", "HKD"), 0.001);
    }

    @Test
    public void withdrawalAboveTheAvailableCashOrWithoutAmountIsRefused() throws Exception {
        Activity activity = cashTabs();
        activity.findViewById(R.id.second_tab_button).performClick();
        View withdrawal = fragment(activity, WithdrawalFragment.class).getView();
        withdrawal.findViewById(R.id.send_button).performClick();
        awaitDialog("Please enter the amount.");
        ((EditText) withdrawal.findViewById(R.id.amount_edit_text)).setText("600000");
        withdrawal.findViewById(R.id.send_button).performClick();
        awaitDialog("The amount exceeds the maximum withdrawal.");
        // Across both attempts exactly one cash_out is received, and HKD cash stays at 500,000.
        assertEquals(1, count("cash_out"));
        assertEquals(500000, servers.data.cash("DEMO1", "HKD"), 0.001);
    }

    /** The cash in/out page of the BLACKW after-login screen. */
    private Activity cashTabs() throws Exception {
        // Waits for the session's bank list and client currencies so the cash forms have them when
        // they are created.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return TradeSessionManager.getInstance().getBankMaster() != null && TradeSessionManager.getInstance().getClientCCY() != null;
            }
        });
        BLACKWAfterLoginMainActivity activity = Robolectric.buildActivity(BLACKWAfterLoginMainActivity.class).setup().get();
        activity.goToPage(8);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Matches the exact class only, not subclasses, and fails the test if no such fragment is
     * attached.
     */
    private static android.app.Fragment fragment(Activity activity, Class<?> type) {
        for (android.app.Fragment f : activity.getFragmentManager().getFragments()) {
            if (f.getClass() == type) {
                return f;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private int count(String kind) {
        int n = 0;
        // A copy of the received list is iterated so requests appended meanwhile cannot disturb
        // the loop.
        for (Msg.Req r : new ArrayList<>(servers.trade.received)) {
            n += kind.equals(r.kind) ? 1 : 0;
        }
        return n;
    }

    private static void awaitDialog(final String message) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                // String.valueOf turns a null message into "null", so the comparison fails instead
                // of throwing.
                return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
            }
        });
        // Dismissed so a later awaitDialog with the same text, which checks isShowing, waits for a
        // new dialog.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String rowText(ListView list, int row, int id) {
        // The adapter builds the row view directly, so the row need not be laid out or visible in
        // the list.
        View v = list.getAdapter().getView(row, null, list);
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
