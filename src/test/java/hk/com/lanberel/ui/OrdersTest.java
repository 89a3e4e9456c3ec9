/*
 * Places, amends and cancels orders for one account through the quote page's order ticket, the
 * order detail screen, and the pending and journal pages of the after-login main screen. Each test
 * then checks both what the trade server received and what it stored. setUp opens a fresh
 * TradeTestSession and main screen. Helpers open pages, find a screen's confirmation dialog
 * fragment and press its OK after the confirmation delay, and addOrder places set-up orders
 * straight through the request builder. Several checks record the server's received-message count
 * before an action, so each await matches only the request that action sent.
 */
package hk.com.lanberel.ui;

import static hk.com.lanberel.ui.UiWait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.blackw.trade.R;
import hk.com.lanberel.net.RequestMessageBuilder;
import hk.com.lanberel.net.TradeSessionManager;
import hk.com.lanberel.ui.activity.AfterLoginMainActivity;
import hk.com.lanberel.ui.activity.QuotePriceActivity;
import hk.com.lanberel.ui.activity.SecOrderTradesActivity;
import hk.com.lanberel.ui.fragment.QuoteOrderInputFragment;
import hk.com.lanberel.ui.fragment.dialog.ConfirmationDialogFragment;
import hk.com.lanberel.xml.model.KeyValueInputListEntryModel;
import hk.com.lanberel.xml.model.order_response_order;
import servers.Msg;
import servers.Servers;
import servers.TradeData;

/** Order jobs from the after-login screens against the replacement trade server. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    private TradeTestSession session;
    private Servers servers;
    private AfterLoginMainActivity home;

    @Before
    public void setUp() throws Exception {
        session = new TradeTestSession("DEMO1", 1000);
        servers = session.servers;
        home = Robolectric.buildActivity(AfterLoginMainActivity.class).setup().get();
        page(2); // pending orders, in place of the portfolio page before its refresh countdown starts
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void buyAndSellFromTheTicketAppearInTheOrderBook() throws Exception {
        // a watchlist row opens the quote page, whose ticket places the orders
        Activity quote = quotePage();
        QuoteOrderInputFragment ticket = (QuoteOrderInputFragment) quote.getFragmentManager()
                .findFragmentById(R.id.quoteprice_order_input_fragment);
        // The buy and the sell are each confirmed and awaited before the journal is opened.
        place(quote, ticket, ticket.buyButton, "370", "100");
        place(quote, ticket, ticket.sellButton, "390", "100");

        final ListView list = page(3); // order journal
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 2;
            }
        });
        // Each row is matched to the server's stored order by order number; both orders must still
        // be NEW, and the side decides the price: B at 370, S at 390.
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

    @Test
    public void buyConfirmationComesBackAfterTheScreenTurnsAndItsOkStillSendsTheOrder() throws Exception {
        Activity quote = quotePage();
        QuoteOrderInputFragment ticket = (QuoteOrderInputFragment) quote.getFragmentManager()
                .findFragmentById(R.id.quoteprice_order_input_fragment);
        ((EditText) ticket.getView().findViewById(R.id.price_input)).setText("370");
        ((EditText) ticket.getView().findViewById(R.id.qty_input)).setText("100");
        ticket.buyButton.performClick();
        // The dialog is looked up once before the recreate, so the test fails early if the buy tap
        // showed no confirmation.
        dialog(quote);
        quote.recreate(); // the screen turns with the confirmation up
        shadowOf(Looper.getMainLooper()).idle();
        // After recreate the quote screen is a new activity instance, so the dialog is searched in
        // the activity the application reports as current.
        ConfirmationDialogFragment dialog = dialog(ExtendedApplication.getCurrentActivity());
        assertEquals("Buy", ((TextView) dialog.getView().findViewById(R.id.title_text)).getText().toString());
        assertEquals("370", dialog.getKeyValueDataAsHashMap().get("price"));
        assertTrue(((ListView) dialog.getView().findViewById(R.id.list_view)).getAdapter().getCount() > 0);
        ok(dialog);
        // Start index 0 is enough here because this test sends no earlier order Add.
        Msg.Req sent = servers.trade.await("order_action:Add", 0, 5000);
        assertEquals("B", sent.get("bs_flag"));
        assertEquals("100", sent.get("qty"));
        assertEquals("370", sent.get("price"));
    }

    @Test
    public void amendSendsTheEditedQuantityAndPrice() throws Exception {
        SecOrderTradesActivity detail = openOrder(addOrder("B", "370"));
        detail.findViewById(R.id.amend_order_button).performClick();
        // The count is taken after the amend tap but before the dialog is confirmed, so only the
        // Update sent by OK is matched.
        int before = servers.trade.received.size();
        amend(dialog(detail), "200", "372");
        Msg.Req sent = servers.trade.await("order_action:Update", before, 5000);
        assertEquals("200", sent.get("qty"));
        assertEquals("372", sent.get("price"));
        // addOrder placed the only order, so it is the first stored one; its quantity and price
        // must now match the edit.
        TradeData.Order kept = servers.data.orders.get(0);
        assertEquals(200, kept.qty);
        assertEquals(372, kept.price, 1e-9);
        // A successful amend closes the detail screen.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void cancelFromTheOrderDetailMarksTheOrderCancelled() throws Exception {
        SecOrderTradesActivity detail = openOrder(addOrder("S", "390"));
        detail.findViewById(R.id.cancel_order_button).performClick();
        int before = servers.trade.received.size();
        ok(dialog(detail));
        assertNotNull(servers.trade.await("order_action:Cancel", before, 5000));
        // With a single order stored, index 0 is the one cancelled.
        assertEquals("CAN", servers.data.orders.get(0).status);
    }

    @Test
    public void pendingPageRowButtonsAmendAndCancelTheOrder() throws Exception {
        addOrder("B", "370");
        final ListView list = page(2);
        // The child count, not the adapter count, is awaited because the row buttons are clicked
        // on the laid-out child view.
        await(() -> list.getChildCount() == 1);
        // One count serves both awaits below: the Update comes first, and the Cancel after it
        // still lies past this index.
        int before = servers.trade.received.size();
        list.getChildAt(0).findViewById(R.id.order_update_button).performClick();
        amend(dialog(home), "200", "372");
        servers.trade.await("order_action:Update", before, 5000);
        TradeData.Order kept = servers.data.orders.get(0);
        assertEquals(200, kept.qty);
        assertEquals(372, kept.price, 1e-9);
        list.getChildAt(0).findViewById(R.id.order_delete_button).performClick();
        ok(dialog(home));
        servers.trade.await("order_action:Cancel", before, 5000);
        // kept is the object read before the cancel, so this check passes only if the server
        // changes the status of that stored order.
        assertEquals("CAN", kept.status);
    }

    @Test
    public void cancelAllMarksEveryPendingOrderCancelled() throws Exception {
        addOrder("B", "370");
        addOrder("S", "390");
        final ListView list = page(2);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        });
        home.findViewById(R.id.cancel_all_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button of the alert confirms the cancel-all.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Rows are re-read on every poll, so the wait ends once the page shows both orders as CAN;
        // the server's stored orders are then checked too.
        await(new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; i < 2; i++) {
                    if (!"CAN".equals(((order_response_order) list.getAdapter().getItem(i)).order_status)) {
                        return false;
                    }
                }
                return true;
            }
        });
        for (TradeData.Order o : servers.data.orders) {
            assertEquals("CAN", o.status);
        }
    }

    @Test
    public void journalStatusFilterShowsOnlyThatStatus() throws Exception {
        addOrder("B", "370");
        // The second order is cancelled straight through the request builder, so the journal holds
        // one pending order and one cancelled order.
        RequestMessageBuilder.requestCancelOrder(addOrder("S", "390"));
        servers.trade.await("order_action:Cancel", 0, 5000);
        final ListView journal = page(3);
        // Index 1 is the sell, the second order stored, so the wait also covers the server
        // finishing the cancel.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return journal.getAdapter().getCount() == 2
                        && "CAN".equals(servers.data.orders.get(1).status);
            }
        });
        home.findViewById(R.id.filter_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(7); // Cancelled
        shadowOf(Looper.getMainLooper()).idle();
        // With the filter applied, only the cancelled sell stays in the journal.
        assertEquals(1, journal.getAdapter().getCount());
        order_response_order shown = (order_response_order) journal.getAdapter().getItem(0);
        assertEquals(servers.data.orders.get(1).orderNo, shown.order_no);
        assertEquals("CAN", shown.order_status);
    }

    @Test
    public void ticketWithAnEmptyQuantityIsRejected() throws Exception {
        QuoteOrderInputFragment ticket = (QuoteOrderInputFragment) quotePage().getFragmentManager()
                .findFragmentById(R.id.quoteprice_order_input_fragment);
        // An empty quantity is still sent to the server as an empty string, and the server rejects
        // it; the rejected order is still stored and shown in the journal as REJ.
        Msg.Req sent = place(ticket.getActivity(), ticket, ticket.buyButton, "370", "");
        assertEquals("", sent.get("qty"));
        final ListView journal = page(3);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return journal.getAdapter().getCount() == 1;
            }
        });
        order_response_order shown = (order_response_order) journal.getAdapter().getItem(0);
        assertEquals("REJ", shown.order_status);
        assertEquals(servers.data.orders.get(0).orderNo, shown.order_no);
    }

    @Test
    public void ticketSteppersRaiseQuantityAndPriceOfTheOrderSent() throws Exception {
        QuoteOrderInputFragment ticket = (QuoteOrderInputFragment) quotePage().getFragmentManager()
                .findFragmentById(R.id.quoteprice_order_input_fragment);
        await(() -> ticket.getOrderInputModel().lot_size == 100); // from the quote's price update
        ((EditText) ticket.getView().findViewById(R.id.price_input)).setText("370");
        ((EditText) ticket.getView().findViewById(R.id.qty_input)).setText("100");
        // With a lot size of 100, one step up takes the quantity from 100 to 200, and one step up
        // takes the price from 370 to 370.2, as the sent order shows.
        ticket.getView().findViewById(R.id.qty_up_button).performClick();
        ticket.getView().findViewById(R.id.price_up_button).performClick();
        ticket.buyButton.performClick();
        confirm(ticket.getActivity());
        Msg.Req sent = servers.trade.await("order_action:Add", 0, 5000);
        assertEquals("200", sent.get("qty"));
        assertEquals("370.2", sent.get("price"));
    }

    @Test
    public void productPickedInTheTicketSearchStaysForTheNextOrders() throws Exception {
        Activity quote = quotePage();
        QuoteOrderInputFragment ticket = (QuoteOrderInputFragment) quote.getFragmentManager()
                .findFragmentById(R.id.quoteprice_order_input_fragment);
        long t = SystemClock.uptimeMillis();
        // A synthetic ACTION_UP touch at (1, 1) on the product code field opens the search dialog,
        // which the fragment manager holds under the tag target.
        ticket.productCodeInput.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog search = ((DialogFragment) quote.getFragmentManager().findFragmentByTag("target")).getDialog();
        ((EditText) search.findViewById(R.id.searchInput)).setText("02800");
        final ListView found = (ListView) search.findViewById(R.id.resultList);
        // The search must narrow to exactly one result before row 0 is clicked.
        await(() -> found.getAdapter().getCount() == 1);
        found.performItemClick(null, 0, 0);
        // One second of simulated time lets the pick settle before the field is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("02800", ticket.productCodeInput.getText().toString());
        for (int i = 0; i < 2; i++) {
            place(quote, ticket, ticket.buyButton, "18.5", "500");
            await(() -> "".equals(ticket.getOrderInputModel().price)); // the order's result reset the form
            assertEquals("02800", ticket.productCodeInput.getText().toString());
        }
        // Both orders placed after the pick reached the server with the picked product and no
        // reject reason.
        assertEquals(2, servers.data.orders.size());
        for (TradeData.Order o : servers.data.orders) {
            assertEquals("02800", o.product);
            assertEquals(null, o.rejectReason);
        }
    }

    /** The quote page a watchlist row opens (it holds the ticket and the pending-order list). */
    private Activity quotePage() {
        // startQuote is called with home as the launching screen; the quote screen is then built
        // from the intent home recorded.
        QuotePriceActivity.startQuote(home, "HKEX", "00700", "TENCENT", "HKD");
        return Robolectric.buildActivity(QuotePriceActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** Places an order of 100 TENCENT for the account (set-up, straight to the server). */
    private String addOrder(String side, String price) throws Exception {
        int before = servers.data.orders.size();
        // The order is sent through the request builder, not through any screen.
        RequestMessageBuilder.requestAddOrder(side, "HKEX", "00700", "L", price, "100", "", null, null, null, null, "N");
        // The Add is awaited from one below the current message count. The stored orders are then
        // polled every 50 ms until one more is present, so get(before) returns the order this call
        // placed.
        servers.trade.await("order_action:Add", servers.trade.received.size() - 1, 5000);
        while (servers.data.orders.size() == before) {
            Thread.sleep(50);
        }
        return servers.data.orders.get(before).orderNo;
    }

    /** Taps the order's row in the quote page's order list, which opens its detail screen. */
    private SecOrderTradesActivity openOrder(final String orderNo) throws Exception {
        Activity quote = quotePage();
        // The order list fragment of the quote page must show exactly this one order before its
        // row is tapped.
        final ListView list = (ListView) quote.getFragmentManager().findFragmentById(R.id.quoteprice_order_list_fragment)
                .getView().findViewById(R.id.order_list);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 1;
            }
        });
        assertEquals(orderNo, ((order_response_order) list.getAdapter().getItem(0)).order_no);
        // A fresh row view from the adapter is clicked, and the detail screen is built from the
        // intent the quote page started.
        list.getAdapter().getView(0, null, list).performClick();
        Intent detail = shadowOf(quote).getNextStartedActivity();
        return Robolectric.buildActivity(SecOrderTradesActivity.class, detail).setup().get();
    }

    /** Shows a page of the after-login screen and returns its order list. */
    private ListView page(int index) {
        // Idling commits the page's fragment, so the content frame holds it before its order list
        // is looked up.
        home.showPage(index);
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) home.getFragmentManager().findFragmentById(R.id.contentFrame).getView().findViewById(R.id.order_list);
    }

    /** Fills price and quantity, taps buy or sell, and confirms the dialog once its OK counts. */
    private Msg.Req place(Activity host, QuoteOrderInputFragment ticket, android.view.View side, String price, String qty)
            throws Exception {
        // The count is taken before typing, so the await below matches only the Add this placement
        // sends.
        int before = servers.trade.received.size();
        ((EditText) ticket.getView().findViewById(R.id.price_input)).setText(price);
        ((EditText) ticket.getView().findViewById(R.id.qty_input)).setText(qty);
        side.performClick();
        confirm(host);
        Msg.Req sent = servers.trade.await("order_action:Add", before, 5000);
        assertNotNull(sent);
        return sent;
    }

    /** Types into the amend dialog's rows as they are laid out on screen, and confirms it. */
    private void amend(ConfirmationDialogFragment dialog, String qty, String price) throws Exception {
        ListView rows = (ListView) dialog.getView().findViewById(R.id.list_view);
        assertTrue("rows laid out", rows.getChildCount() > 0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Child i sits at adapter position firstVisible + i, because a ListView only lays out
            // its visible rows. Only the qty and price rows are edited, and they must first show
            // the 100 and 370 that addOrder set.
            String key = ((KeyValueInputListEntryModel) rows.getItemAtPosition(rows.getFirstVisiblePosition() + i)).key;
            EditText input = (EditText) rows.getChildAt(i).findViewById(R.id.cell_input);
            if (key.equals("qty") || key.equals("price")) {
                assertEquals(key.equals("qty") ? "100" : "370", input.getText().toString());
                input.setText(key.equals("qty") ? qty : price);
            }
        }
        ok(dialog);
    }

    static void confirm(Activity host) throws Exception {
        ok(dialog(host));
    }

    static ConfirmationDialogFragment dialog(Activity host) {
        // Idling first lets a dialog shown by the last tap be committed; if several confirmation
        // dialogs are attached, the last one in the fragment list is returned.
        shadowOf(Looper.getMainLooper()).idle();
        ConfirmationDialogFragment dialog = null;
        for (Fragment f : host.getFragmentManager().getFragments()) {
            if (f instanceof ConfirmationDialogFragment) {
                dialog = (ConfirmationDialogFragment) f;
            }
        }
        assertNotNull("no confirmation dialog", dialog);
        return dialog;
    }

    static void ok(ConfirmationDialogFragment dialog) throws Exception {
        Thread.sleep(1100); // OK counts only once the confirmation delay has passed
        dialog.getOKButton().performClick();
        // Idling after OK runs the work the click posted to the main looper before the caller
        // awaits the server.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
