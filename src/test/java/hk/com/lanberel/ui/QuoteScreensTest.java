/*
 * Drives the quote screen, watchlist page and product tree of the after-login screens under
 * Robolectric, while a TradeTestSession keeps the replacement servers running and a logged-in
 * session open. Each test creates its own session with an account and a price tick interval, and
 * tearDown stops it. The helpers do four jobs: open a quote from the intent that
 * QuotePriceActivity.startQuote records, read the saved watchlist from WatchlistManager, find tree
 * rows by their text, and drag list rows with synthetic touches. Every check on streamed data
 * polls through UiWait.await, which steps the main looper until a condition holds or 30 s pass.
 */
package hk.com.lanberel.ui;

import static hk.com.lanberel.ui.UiWait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import com.gartador.stocktrader.ui.isl.spine.info.SLChartingViewController;

import hk.com.lanberel.ChartUrlBuilder;
import hk.com.lanberel.quote.AppSettings;
import hk.com.lanberel.net.PriceStreamingManager;
import hk.com.lanberel.quote.WatchlistManager;
import hk.com.lanberel.res.R;
import hk.com.lanberel.ui.activity.AfterLoginMainActivity;
import hk.com.lanberel.ui.activity.BLACKWAfterLoginMainActivity;
import hk.com.lanberel.ui.activity.QuotePriceActivity;
import hk.com.lanberel.xml.model.AYQuote;
import hk.com.lanberel.xml.model.WatchlistEntryModel;

/** Quote screen, watchlist and product list of the plain after-login screen, against the replacement servers. */
@RunWith(RobolectricTestRunner.class)
public class QuoteScreensTest {

    /**
     * Each test assigns this before doing anything else, and tearDown stops it, which closes both
     * the servers and the login.
     */
    private TradeTestSession session;

    /**
     * Stopping after every test lets the next test start its own servers and login from scratch.
     */
    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void quoteShowsLivePriceAndDepthAndATappedPriceGoesToTheOrderTicket() throws Exception {
        // The price server ticks every 200 ms, so the nominal changes well within await's 30 s
        // limit.
        session = new TradeTestSession("DEMO1", 200);
        // The quote opens over a fully set-up after-login activity; openQuote turns the started
        // intent into a second activity.
        QuotePriceActivity quote = openQuote(Robolectric.buildActivity(AfterLoginMainActivity.class).setup().get(), "00005");
        final TextView nominal = (TextView) quote.findViewById(R.id.quoteprice_nominal);
        final Button bid = (Button) quote.findViewById(R.id.quoteprice_bid_button_1);
        // Waits for a first price and for the bid button's tag, which is the value the tap copies
        // into the ticket.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return nominal.getText().length() > 0 && bid.getTag() != null;
            }
        });
        // Remembering the first nominal and then waiting for a different one proves that updates
        // keep streaming after the first snapshot.
        final String first = nominal.getText().toString();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !first.equals(nominal.getText().toString());
            }
        });
        // The bid label is a price followed by a quantity in parentheses, for example 1.23(4,000):
        // digits and dots, then digits and commas.
        assertTrue(bid.getText().toString().matches("[0-9.]+\\([0-9,]+\\)"));
        bid.performClick();
        // The tag, not the label, lands in the ticket's price field, so the quantity part must not
        // appear there.
        assertEquals(bid.getTag(), ((EditText) quote.findViewById(R.id.price_input)).getText().toString());
    }

    @Test
    public void chartButtonOpensTheChartOfTheQuotedProduct() throws Exception {
        session = new TradeTestSession("DEMO1", 200);
        QuotePriceActivity quote = openQuote(Robolectric.buildActivity(AfterLoginMainActivity.class).setup().get(), "00005");
        quote.findViewById(R.id.quoteprice_chart_button).performClick();
        // The shadow returns the intent that the chart tap started, and its component names the
        // chart screen.
        Intent chart = shadowOf(quote).getNextStartedActivity();
        assertEquals(SLChartingViewController.class.getName(), chart.getComponent().getClassName());
        // The URL is read from ChartUrlBuilder's shared default, which must carry the quoted
        // product as symbol=00005.HK.
        assertTrue(ChartUrlBuilder.getDefault().getChartFormatedURL().contains("symbol=00005.HK"));
    }

    @Test
    public void watchlistShowsTwoProductsWithUpdatingPricesAndKeepsReorderAndRemoval() throws Exception {
        session = new TradeTestSession("DEMO1", 200);
        final AfterLoginMainActivity activity = Robolectric.buildActivity(AfterLoginMainActivity.class).setup().get();
        // Each add goes through its own quote screen, so the saved order is 00005 first and then
        // 00700.
        openQuote(activity, "00005").findViewById(R.id.quoteprice_add_watchlist_button).performClick();
        openQuote(activity, "00700").findViewById(R.id.quoteprice_add_watchlist_button).performClick();
        // Page 1 of the after-login screen is the watchlist.
        activity.showPage(1);
        // This is a one-element array so that the anonymous Callable can assign the list view,
        // which may not exist until the page is built.
        final ListView[] list = new ListView[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                list[0] = (ListView) activity.findViewById(R.id.watchlist_list_view);
                // Requires two adapter items that both have a nominal, and also two laid-out
                // children, because drag below needs child views 0 and 1 in place.
                return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() == 2
                        && nominal(list[0], 0) != null && nominal(list[0], 1) != null && list[0].getChildCount() == 2;
            }
        });
        // The nominal of row 0 must change, which proves that the watchlist streams too.
        final String first = nominal(list[0], 0);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !first.equals(nominal(list[0], 0));
            }
        });

        // Edit mode allows the drag, and done saves the new order, which saved() then reads from
        // WatchlistManager.
        activity.findViewById(R.id.edit_button).performClick();
        // Dragging row 0 onto row 1 swaps them: 00005, 00700 becomes 00700, 00005.
        drag(list[0], 0, 1);
        activity.findViewById(R.id.done_button).performClick();
        assertEquals("00700", saved().get(0).product_code);
        assertEquals("00005", saved().get(1).product_code);

        // A fresh view for row 0, now 00700, is built only to tap its favourite button; that
        // removes the product and leaves 00005 as the single entry.
        list[0].getAdapter().getView(0, null, list[0]).findViewById(R.id.watchlist_cell_fav_btn).performClick();
        assertEquals(1, saved().size());
        assertEquals("00005", saved().get(0).product_code);
    }

    @Test
    public void aQuoteOpenedOverTheWatchlistKeepsItsProductWhileTheWatchlistStreams() throws Exception {
        session = new TradeTestSession("DEMO1", 200);
        final AfterLoginMainActivity activity = Robolectric.buildActivity(AfterLoginMainActivity.class).setup().get();
        // 02800 goes on the watchlist so that its prices keep streaming while another product's
        // quote is on screen.
        openQuote(activity, "02800").findViewById(R.id.quoteprice_add_watchlist_button).performClick();
        activity.showPage(1);
        // Idling builds the watchlist page before the second quote opens over it.
        shadowOf(Looper.getMainLooper()).idle();
        QuotePriceActivity quote = openQuote(activity, "02318");
        // The streaming manager caches each product's latest fields by exchange and code;
        // KEY_FIELD_01 is compared only to tell one update from the next.
        final PriceStreamingManager prices = PriceStreamingManager.getInstance();
        await(() -> prices.getCachedQuote("HKEX", "02800") != null);
        final String first = prices.getCachedQuote("HKEX", "02800").get(PriceStreamingManager.KEY_FIELD_01);
        // a watchlist update after the quote opened, and the time to hand it to the screen
        await(() -> !first.equals(prices.getCachedQuote("HKEX", "02800").get(PriceStreamingManager.KEY_FIELD_01)));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // After the watchlist update, the quote's product id must still name 02318, shown as
        // exchange, code and a trailing space.
        assertEquals("HKEX - 02318 ", ((TextView) quote.findViewById(R.id.quoteprice_product_id)).getText().toString());
        quote.findViewById(R.id.quoteprice_add_watchlist_button).performClick();
        // Adding from this quote appends 02318 at index 1, after 02800, so the screen also kept
        // the product it saves.
        assertEquals("02318", saved().get(1).product_code);
    }

    @Test
    public void watchlistPageOfADerivativesAccountShowsItsProducts() throws Exception {
        // CME1 goes through the BLACKW after-login screen, and an hour-long tick (3600000 ms)
        // keeps prices still for the test.
        session = new TradeTestSession("CME1", 3600000);
        // The product is added before the screen exists, so the page has to load it from the
        // manager.
        WatchlistManager.getInstance().addProduct("HKEX", "00005");
        BLACKWAfterLoginMainActivity activity = Robolectric.buildActivity(BLACKWAfterLoginMainActivity.class).setup().get();
        activity.goToPage(1);
        shadowOf(Looper.getMainLooper()).idle();
        final ListView list = (ListView) activity.findViewById(R.id.watchlist_list_view);
        // Passes once the adapter holds exactly one row.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
    }

    @Test
    public void addingPastTheLimitShowsTheMessageAndKeepsTheList() throws Exception {
        session = new TradeTestSession("DEMO1", 3600000);
        // Twenty codes, 01000 to 01019, fill the watchlist to its limit; %05d pads 1000 + i to
        // five digits.
        for (int i = 0; i < 20; i++) {
            WatchlistManager.getInstance().addProduct("HKEX", String.format("%05d", 1000 + i));
        }
        QuotePriceActivity quote = openQuote(Robolectric.buildActivity(AfterLoginMainActivity.class).setup().get(), "00941");
        // This 21st add must be refused with the dialog, and the saved list must stay at 20.
        quote.findViewById(R.id.quoteprice_add_watchlist_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The watchlist holds at most 20 products.", shadowOf(dialog).getMessage().toString());
        assertEquals(20, saved().size());
    }

    /**
     * Native graphics mode makes draw() render real pixels, so the header's fill can be sampled.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void watchlistHeaderStaysReadableAfterTheLightThemeIsChosen() throws Exception {
        session = new TradeTestSession("DEMO1", 3600000);
        AfterLoginMainActivity activity = Robolectric.buildActivity(AfterLoginMainActivity.class).setup().get();
        try {
            activity.showPage(6); // settings: the light theme, for this screen as it stays open
            shadowOf(Looper.getMainLooper()).idle();
            // The theme dialog's item 0 is checked and confirmed, which is the choice the test
            // treats as the light theme.
            activity.findViewById(R.id.theme_button).performClick();
            AlertDialog themes = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            themes.getListView().setItemChecked(0, true);
            themes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            activity.showPage(1);
            shadowOf(Looper.getMainLooper()).idle();
            TextView header = (TextView) activity.findViewById(R.id.watchlist_header_text_view);
            // The bitmap takes the header's laid-out size; a zero width or height would make
            // createBitmap throw.
            Bitmap drawn = Bitmap.createBitmap(header.getWidth(), header.getHeight(), Bitmap.Config.ARGB_8888);
            header.draw(new Canvas(drawn));
            int fill = drawn.getPixel(header.getWidth() - 4, header.getHeight() / 2); // right of the title
            // Text and fill luminance, each on a 0 to 1 scale, must differ by more than 0.5; white
            // text at 1.0 passes over a fill of 0.3 and fails over 0.7.
            assertTrue(Math.abs(Color.luminance(header.getCurrentTextColor()) - Color.luminance(fill)) > 0.5f);
        } finally {
            // Runs even when an assertion fails, so later tests do not inherit the theme this one
            // chose.
            AppSettings.setThemeSetting(AppSettings.THEME_SET2);
        }
    }

    @Test
    public void productPageListsTheServersProductsAndOpensTheirQuote() throws Exception {
        session = new TradeTestSession("CME1", 3600000);
        // Selects exchange 2 of the spinner, then taps four tree levels down to a contract row,
        // whose quote it returns.
        AYQuote quote = pick(productPage(), 2, "E-mini S&P 500", "Futures", "202612", "ESZ6 - E-MINI S&P 500 DEC26");
        // The opened quote carries the exchange and product code that the server listed.
        assertEquals("CME", quote.exchange_code);
        assertEquals("ESZ6", quote.product_code);
    }

    @Test
    public void productPageOfASecuritiesAccountListsEachExchangesProducts() throws Exception {
        session = new TradeTestSession("DEMO1", 3600000);
        AfterLoginMainActivity activity = productPage();
        // The same activity is reused, and setSelection switches the tree from exchange 0's
        // products to exchange 1's.
        assertEquals("00005", pick(activity, 0, "Equities", "00005 - HSBC HOLDINGS").product_code);
        assertEquals("600519", pick(activity, 1, "A shares", "600519 - KWEICHOW MOUTAI").product_code);
    }

    /** The product page, once the first exchange's products are in (so they can't land after another's). */
    private static AfterLoginMainActivity productPage() throws Exception {
        AfterLoginMainActivity activity = Robolectric.buildActivity(AfterLoginMainActivity.class).setup().get();
        activity.showPage(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The adapter may still be null at first; await treats the resulting NullPointerException
        // as not yet.
        final ListView tree = (ListView) activity.findViewById(R.id.tree_list_view);
        await(() -> tree.getAdapter().getCount() > 0);
        return activity;
    }

    /** Picks the exchange, taps down the tree's path and returns the quote the last row opens. */
    private static AYQuote pick(AfterLoginMainActivity activity, int exchange, String... path) throws Exception {
        ((Spinner) activity.findViewById(R.id.exchange_spinner)).setSelection(exchange);
        final ListView tree = (ListView) activity.findViewById(R.id.tree_list_view);
        // For each level, this waits for a row whose text ends with the path entry and then taps
        // it; the last tap is expected to start the quote screen.
        for (int level = 0; level < path.length; level++) {
            final String text = path[level];
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return rowOf(tree, text) >= 0;
                }
            });
            int row = rowOf(tree, text);
            // Passes a fresh view built by the adapter, with the row index as both position and
            // id.
            tree.performItemClick(tree.getAdapter().getView(row, null, tree), row, row);
        }
        // The quote travels as a serializable extra under priceQuoteExtraKey.
        Intent started = shadowOf(activity).getNextStartedActivity();
        return (AYQuote) started.getSerializableExtra(QuotePriceActivity.priceQuoteExtraKey);
    }

    private static QuotePriceActivity openQuote(Activity from, String code) {
        // The shadow hands back the intent that startQuote recorded on from, and buildActivity
        // runs the quote screen through its whole setup.
        QuotePriceActivity.startQuote(from, "HKEX", code, "", "");
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(QuotePriceActivity.class, intent).setup().get();
    }

    /**
     * Reads WatchlistManager's current watchlist on each call, so it reflects the latest save.
     */
    private static List<WatchlistEntryModel> saved() {
        return WatchlistManager.getInstance().getWatchList().item;
    }

    private static String nominal(ListView list, int row) {
        // This is null while no price has reached the row, which the waits treat as not ready.
        return ((WatchlistEntryModel) list.getAdapter().getItem(row)).nominal;
    }

    /**
     * Returns the first row whose text ends with text, or -1. Each row view is built from the
     * adapter and cast to TextView; a failed cast throws, which await counts as not yet.
     */
    private static int rowOf(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((TextView) list.getAdapter().getView(i, null, list)).getText().toString().endsWith(text)) {
                return i;
            }
        }
        return -1;
    }

    /** Holds a row until it is picked up, moves it over another row and lets go there. */
    private static void drag(ListView list, int from, int to) {
        // Uses laid-out children, so both rows must be on screen.
        View a = list.getChildAt(from), b = list.getChildAt(to);
        // Touches the horizontal middle of row from, at the vertical middle of each row in turn.
        float x = a.getWidth() / 2f, y0 = (a.getTop() + a.getBottom()) / 2f, y1 = (b.getTop() + b.getBottom()) / 2f;
        long down = SystemClock.uptimeMillis();
        // The same down time on all three events makes them one gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y0, 0));
        // Holding for 1 s of looper time, longer than the platform's long-press timeout, lets the
        // list pick the row up before the move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y1, 0));
        // Lifting over row to drops the row there.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y1, 0));
    }
}
