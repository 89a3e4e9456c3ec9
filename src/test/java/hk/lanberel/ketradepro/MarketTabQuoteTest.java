/*
 * Drives the logged-in main activity's market-tab pages under Robolectric against in-process
 * replacement servers, and checks what the quote, market, news, company-info and search screens
 * show. setUp starts a ServerSession and calls MarketInfoHost.start(). It then logs in through
 * TradeSessionManager with a temporary callback that raises loggedIn, waits for the user setting,
 * builds the activity and opens page 3. The tests then work through the MarketTabFragment instance
 * captured there. tearDown destroys the activity, logs out, stops the session and clears that
 * fragment's static field by reflection, so the next setUp gets a new instance.
 */
package hk.lanberel.ketradepro;

import static hk.com.lanberel.ui.UiWait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.ServerSession;
import hk.com.lanberel.net.RequestMessageBuilder;
import hk.com.lanberel.net.RequestPacket;
import hk.com.lanberel.net.ResponseListener;
import hk.com.lanberel.net.TradeSessionManager;
import hk.com.lanberel.ui.activity.BLACKWAfterLoginMainActivity;
import hk.com.lanberel.ui.fragment.QuoteOrderInputFragment;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.lanberel.ketradepro.marketinfo.MarketInfoEnums.NavPage;
import hk.lanberel.ketradepro.marketinfo.fragments.MarketTabFragment;
import hk.lanberel.ketradepro.marketinfo.fragments.MarketTabsFragment;
import hk.lanberel.ketradepro.marketinfo.tabbar.TabBarFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Flow 2's quote page: the after-login screen's market tabs (page 3), logged in to the replacement servers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MarketTabQuoteTest {

    /**
     * Exposes the running method's name, which setUp uses to pick the login account. Adding or
     * removing a "delayed" prefix on a test's name changes which account it runs as.
     */
    @Rule
    public final TestName test = new TestName();
    private ServerSession session;
    private ActivityController<BLACKWAfterLoginMainActivity> controller;
    private MarketTabFragment tabs;
    /**
     * Written by the network callback registered in setUp and polled by await. It starts false for
     * every test because JUnit builds a new test instance per method.
     */
    private boolean loggedIn;

    @Before
    public void setUp() throws Exception {
        session = new ServerSession();
        MarketInfoHost.start();
        TradeSessionManager.getInstance().setCallback(new ResponseListener() {
            @Override
            public void onResponse2(RequestPacket request, XMLApiResponseMessage response, int type) {
                // The |= keeps the flag true once any client_auth_response has arrived, so later
                // responses of other types cannot clear it; a null response leaves it as it was.
                loggedIn |= response != null && "client_auth_response".equals(response.type);
            }

            @Override
            public void onConnectionLost() {
            }
        });
        // DEMO1's data grants HKEX real-time quotes; DZ3's only delayed ones (and DZHI refuses it more)
        RequestMessageBuilder.authenticateClient(test.getMethodName().startsWith("delayed") ? "DZ3" : "DEMO1", "demo1234");
        // Waits for both the auth flag and a non-null user setting, so the screens built next, and
        // the index test that lists the user setting's tables, start with the setting in place.
        await(() -> loggedIn && TradeSessionManager.getInstance().getUserSetting() != null);
        // Detaching the listener after login stops later responses from reaching this test's
        // callback.
        TradeSessionManager.getInstance().setCallback(null);
        // setup() runs the activity through create, start and resume, so its views exist before
        // page 3 is opened.
        controller = Robolectric.buildActivity(BLACKWAfterLoginMainActivity.class).setup();
        controller.get().goToPage(3);
        // Read through the static accessor only after goToPage(3), which is the point where the
        // market tabs page has been opened.
        tabs = MarketTabFragment.getInstance();
        // The tests look up views inside the selected inner fragment straight away, so both that
        // fragment and its view must exist first.
        await(() -> tabs.getSelectedFragment() != null && tabs.getSelectedFragment().getView() != null);
    }

    @After
    public void tearDown() throws Exception {
        // The screen is paused, stopped and destroyed before the login is ended and the session
        // stopped.
        controller.pause().stop().destroy();
        ExtendedApplication.getInstance().logout(null);
        session.stop();
        // the process-wide instance belongs to the destroyed screen
        java.lang.reflect.Field instance = MarketTabFragment.class.getDeclaredField("instance");
        // set with a null target works only because the field is static; setAccessible lets the
        // write through whatever access the field declares.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Throws ClassCastException if the view with this id is not a TextView, and
     * NullPointerException if no such view exists under root.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The market tab's list of blue chips, loaded. */
    private ListView blueChips() throws Exception {
        // Tab 2 is the Market page, as the wait on the next line checks.
        tabs.selectTab(2);
        await(() -> tabs.getCurrentTabItem() == NavPage.Market && tabs.getSelectedFragment().getView() != null);
        final MarketTabsFragment market = (MarketTabsFragment) tabs.getSelectedFragment();
        market.setCurrentTabItem(hk.lanberel.ketradepro.marketinfo.MarketInfoEnums.RankingList.BlueChips);
        // The list counts as loaded only at exactly four rows. The first test relies on rows 0 and
        // 3, so a data set with another number of blue chips keeps this wait from succeeding.
        await(() -> market.getSelectedFragment().getView() != null && ((ListView) market.getSelectedFragment().getView()
                .findViewById(AppResources.ViewIds.stock_list)).getAdapter().getCount() == 4);
        // Looks the list up again from the currently selected fragment instead of reusing the one
        // seen inside the wait.
        return (ListView) market.getSelectedFragment().getView().findViewById(AppResources.ViewIds.stock_list);
    }

    @Test
    public void openQuoteShowsPriceAndFundamentals() throws Exception {
        // the Quote button of a blue-chip row
        ListView chips = blueChips();
        // Rows are built straight from the adapter with a null convertView, so any row can be read
        // whether or not the ListView has laid it out.
        View chip = chips.getAdapter().getView(0, null, chips);
        assertEquals("00005", text(chip, AppResources.ViewIds.stock_code));
        chip.findViewById(AppResources.ViewIds.quote_button).performClick();
        // Waiting on the code name as well as the tab makes sure the page shows this row's product
        // before its view is captured below.
        await(() -> tabs.getCurrentTabItem() == NavPage.Quote
                && text(tabs.getSelectedFragment().getView(), AppResources.ViewIds.codeName).startsWith("00005"));
        final View page = tabs.getSelectedFragment().getView();
        assertEquals("00005  HSBC HOLDINGS", text(page, AppResources.ViewIds.codeName));
        await(() -> text(page, AppResources.ViewIds.price).length() > 0);
        final ListView properties = (ListView) page.findViewById(AppResources.ViewIds.propertyList);
        await(() -> properties.getAdapter().getCount() > 0);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < properties.getAdapter().getCount(); i++) {
            View row = properties.getAdapter().getView(i, null, properties);
            // Each property row holds two name/value pairs. A row with Lot 400 and P/E 10.00
            // becomes "Lot=400;P/E=10.00\n", so "Lot=400;" can only match a left-column value.
            rows.append(text(row, AppResources.ViewIds.propertyName1Id)).append('=').append(text(row, AppResources.ViewIds.propertyValue1Id)).append(';')
                .append(text(row, AppResources.ViewIds.propertyName2Id)).append('=').append(text(row, AppResources.ViewIds.propertyValue2Id)).append('\n');
        }
        String shown = rows.toString();
        // The whole dump is the failure message, so a failed check shows every row the page
        // listed.
        assertTrue(shown, shown.contains("Lot=400;") && shown.contains("P/E=10.00") && shown.contains("Yield=6.72%"));
        // setUp logged this test in with the real-time account, because its name does not start
        // with "delayed".
        assertEquals("Real-time quote", text(page, AppResources.ViewIds.status));
        // the server's ChartSupported names HKEX: a tap on the chart opens the chart screen
        page.findViewById(AppResources.ViewIds.chartView).performClick();
        // getNextStartedActivity gives the intent the click started. The chart screen is checked
        // by class name only and is never built.
        assertEquals(com.gartador.stocktrader.ui.isl.spine.info.SLChartingViewController.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());

        // lot calculator
        ((TextView) page.findViewById(AppResources.ViewIds.lotEdit)).setText("2");
        // Checked without waiting, so the lot field must update the amount text as soon as its
        // text is set.
        assertTrue(text(page, AppResources.ViewIds.lotText).startsWith("Amount: "));

        // Buy opens the trading app's order form on screen, under the quote's buttons
        page.findViewById(AppResources.ViewIds.buyButton).performClick();
        // getGlobalVisibleRect returns true only while part of the order form's view is visible on
        // screen.
        await(() -> QuoteOrderInputFragment.getSharedInstance().getView().getGlobalVisibleRect(new Rect()));

        // another row's BID puts its product in place of this one, in the quote and the order form
        chips = blueChips();
        // Calling blueChips again switches back from the quote page to the market list; row 3 of
        // the four loaded rows is 00939.
        chip = chips.getAdapter().getView(3, null, chips);
        assertEquals("00939", text(chip, AppResources.ViewIds.stock_code));
        // This is the row's buy button, not its quote button, so it must both open the quote and
        // fill the open order form.
        chip.findViewById(AppResources.ViewIds.buy_button).performClick();
        // All three conditions must hold at once: Quote tab selected, the new product's name
        // shown, and the order form's code field visible.
        await(() -> tabs.getCurrentTabItem() == NavPage.Quote
                && text(tabs.getSelectedFragment().getView(), AppResources.ViewIds.codeName).equals("00939  CCB")
                && QuoteOrderInputFragment.getSharedInstance().productCodeInput.getGlobalVisibleRect(new Rect()));
        assertEquals("00939", QuoteOrderInputFragment.getSharedInstance().productCodeInput.getText().toString());
    }

    /** The row's tab at index, tapped on the first row, once expanded. */
    private void tapRowTab(int index) throws Exception {
        ListView chips = blueChips();
        // row_select expands the first row and shows its tab bar.
        chips.getAdapter().getView(0, null, chips).findViewById(AppResources.ViewIds.row_select).performClick();
        // The row is rebuilt from the adapter after the click, so the tab bar is read from a view
        // made after the expansion rather than from the view that was clicked.
        ViewGroup tabBar = (ViewGroup) chips.getAdapter().getView(0, null, chips).findViewById(AppResources.ViewIds.tab_bar);
        ((ViewGroup) tabBar.getChildAt(0)).getChildAt(index).performClick();
    }

    private static boolean marked(TabBarFragment host, int tab) {
        // The bar's first child is the group holding the tabs; a tab counts as marked when its
        // view is selected.
        return ((ViewGroup) host.getTabBar().getChildAt(0)).getChildAt(tab).isSelected();
    }

    @Test
    public void turningTheScreenRightAfterTheQuoteOpensDoesNotCrash() throws Exception {
        // Recreates the activity right after setUp. The test passes if neither this nor a second
        // of the main looper's pending tasks throws.
        controller.recreate();
        // the closed screen's quote page had its default-quote check waiting 800 ms
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    @Test
    public void rankingRowsNewsAndInfoTabsOpenOnTheFirstTap() throws Exception {
        // Tab 0 of the row's bar leads to News with inner index 5, which the comment below calls
        // Company.
        tapRowTab(0);
        await(() -> tabs.getCurrentTabItem() == NavPage.News && ((TabBarFragment) tabs.getSelectedFragment()).getCurrentIndex() == 5);
        // the centre bar marks News, the news bar Company
        assertTrue(marked(tabs, 1) && !marked(tabs, 2) && marked((TabBarFragment) tabs.getSelectedFragment(), 5));
        // Tab 2 of the row's bar leads to CoInfo, titled with row 0's product.
        tapRowTab(2);
        await(() -> tabs.getCurrentTabItem() == NavPage.CoInfo
                && text(tabs.getSelectedFragment().getView(), AppResources.ViewIds.stockTitle).equals("00005  HSBC HOLDINGS"));
        // In the centre bar, index 5 marks CoInfo and index 2, Market, is left unmarked.
        assertTrue(marked(tabs, 5) && !marked(tabs, 2));
    }

    private static ListView awaitRows(final Dialog dialog, int listId, final int rows) throws Exception {
        final ListView list = (ListView) dialog.findViewById(listId);
        // Waits for an exact count, so a count of 0 works for the no-match case. The adapter may
        // still be null right after the dialog opens.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    /** The Quote tab's search dialog, opened by a touch on its code field. */
    private Dialog openSearch() throws Exception {
        final Fragment quote = tabs.getSelectedFragment();
        long t = SystemClock.uptimeMillis();
        // Only an ACTION_UP is sent, at point (1, 1), with down time and event time both now; the
        // test expects the code field to open the dialog on that event alone.
        quote.getView().findViewById(AppResources.ViewIds.codeInput).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        // The dialog fragment is found under the tag "target" in the quote fragment's manager. Its
        // dialog exists only once the fragment has been shown.
        await(() -> ((DialogFragment) quote.getFragmentManager().findFragmentByTag("target")).getDialog() != null);
        return ((DialogFragment) quote.getFragmentManager().findFragmentByTag("target")).getDialog();
    }

    @Test
    public void delayedAccountSeesDelayedQuotes() throws Exception {
        // Searching only after the entitlement state reads CHECKED_DISABLED means the quote is
        // requested once the delayed account's entitlement is settled.
        await(() -> hk.com.lanberel.quote.DzhiEntitlement.getInstance().getStateName().equals("CHECKED_DISABLED"));
        Dialog dialog = openSearch();
        ((EditText) dialog.findViewById(hk.com.lanberel.res.AppResources.IdRes.searchInput)).setText("hsbc");
        // performItemClick(null, 0, 0) picks the single result row.
        awaitRows(dialog, hk.com.lanberel.res.AppResources.IdRes.resultList, 1).performItemClick(null, 0, 0);
        final View page = tabs.getSelectedFragment().getView();
        await(() -> text(page, AppResources.ViewIds.price).length() > 0);
        assertEquals("Delayed quote", text(page, AppResources.ViewIds.status));
        // The price server's record of what it received must hold a delayed registration for
        // 00005.
        assertTrue(session.servers.price.received.contains("REGISTER_DLY=HKEX:00005"));
    }

    @Test
    public void productSearchFindsByNameOpensTheQuoteAndShowsNothingForNoMatch() throws Exception {
        // After setUp the selected fragment is the Quote page, so this cast holds.
        final hk.lanberel.ketradepro.marketinfo.fragments.QuoteFragment quote = (hk.lanberel.ketradepro.marketinfo.fragments.QuoteFragment) tabs.getSelectedFragment();
        Dialog dialog = openSearch();
        EditText input = (EditText) dialog.findViewById(hk.com.lanberel.res.AppResources.IdRes.searchInput);
        input.setText("hsbc");
        ListView list = awaitRows(dialog, hk.com.lanberel.res.AppResources.IdRes.resultList, 1);
        View row = list.getAdapter().getView(0, null, list);
        // The three columns are joined with single spaces to compare code, name and exchange in
        // one assertion.
        assertEquals("00005 HSBC HOLDINGS HKEX", text(row, AppResources.ViewIds.firstColumn) + " "
                + text(row, AppResources.ViewIds.secondColumn) + " " + text(row, AppResources.ViewIds.thirdColumn));

        input.setText("NOSUCHNAME");
        awaitRows(dialog, hk.com.lanberel.res.AppResources.IdRes.resultList, 0);
        // The label is read from the dialog window's decor view; an empty result must bring back
        // the prompt text.
        await(() -> text(dialog.getWindow().getDecorView(), hk.com.lanberel.res.AppResources.IdRes.statusLabel).equals("Enter a code or name"));

        // The test expects one row for the upper-case form of the same search term as well.
        input.setText("HSBC");
        list = awaitRows(dialog, hk.com.lanberel.res.AppResources.IdRes.resultList, 1);
        list.performItemClick(null, 0, 0);
        // Clicking the result must load 00005 into the quote page captured before the search
        // opened.
        await(() -> text(quote.getView(), AppResources.ViewIds.codeName).startsWith("00005"));
    }

    @Test
    public void marketTabsIndexesShowEveryIndexOfTheUserSettingsTables() throws Exception {
        tabs.selectTab(2);
        await(() -> ((MarketTabsFragment) tabs.getSelectedFragment()).getSelectedFragment().getView() != null);
        // The container holds one ListView per region table of the user setting.
        final ViewGroup regions = (ViewGroup) ((MarketTabsFragment) tabs.getSelectedFragment()).getSelectedFragment().getView()
                .findViewById(AppResources.ViewIds.indexesContainer);
        // one list per table of the user setting (hk, china, global), each loaded
        await(() -> {
            // Returns false while any list is still empty. A container with no children passes at
            // once, and the final assertion then fails on an empty string.
            for (int i = 0; i < regions.getChildCount(); i++) {
                if (((ListView) regions.getChildAt(i)).getAdapter().getCount() == 0) return false;
            }
            return true;
        });
        // Running the main looper's pending work lets the lists lay out their rows, which the loop
        // below reads with getChildCount rather than from the adapter.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < regions.getChildCount(); i++) {
            ListView list = (ListView) regions.getChildAt(i);
            for (int row = 0; row < list.getChildCount(); row++) shown.append(text(list.getChildAt(row), AppResources.ViewIds.name)).append(';');
        }
        // Lists are read in container order and rows in display order, so this string fixes both.
        assertEquals("Hang Seng Index;HS China Enterprises;SSEC;DJI;", shown.toString());
    }

    @Test
    public void newsItemOpensTheTradingAppsNewsDetailAndBackReturnsToEarlierTabs() throws Exception {
        // Tab 1 is News; its inner list must load exactly two items.
        tabs.selectTab(1);
        await(() -> tabs.getCurrentTabItem() == NavPage.News && tabs.getSelectedFragment().getView() != null);
        final hk.lanberel.ketradepro.marketinfo.fragments.NewsFragment news = (hk.lanberel.ketradepro.marketinfo.fragments.NewsFragment) tabs.getSelectedFragment();
        await(() -> news.getSelectedFragment().getView() != null
                && ((ListView) news.getSelectedFragment().getView().findViewById(AppResources.ViewIds.newsListId)).getAdapter().getCount() == 2);
        ListView list = (ListView) news.getSelectedFragment().getView().findViewById(AppResources.ViewIds.newsListId);
        // Opening an item starts another activity, which is read back from the shadow rather than
        // shown.
        list.performItemClick(null, 0, 0);
        android.content.Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(hk.com.lanberel.ui.activity.AYNewsDetailActivity.class.getName(), next.getComponent().getClassName());
        // The detail activity is built from the captured intent, so it gets the extras the news
        // list put in it.
        final hk.com.lanberel.ui.activity.AYNewsDetailActivity detail = Robolectric.buildActivity(hk.com.lanberel.ui.activity.AYNewsDetailActivity.class, next).setup().get();
        final TextView title = (TextView) detail.findViewById(AppResources.ViewIds.newsTitleId);
        await(() -> title.getText().length() > 0);
        assertEquals("Midday: tech leads gains", title.getText().toString());

        // Opening Dividend after News leaves a history of Quote, News, Dividend. Each back press
        // returns one step, and the third reports false once Quote is reached.
        tabs.selectTab(3);
        await(() -> tabs.getCurrentTabItem() == NavPage.Dividend);
        assertTrue(tabs.onBackButtonPressed());
        assertEquals(NavPage.News, tabs.getCurrentTabItem());
        assertTrue(tabs.onBackButtonPressed());
        assertEquals(NavPage.Quote, tabs.getCurrentTabItem());
        assertEquals(false, tabs.onBackButtonPressed());
    }
}
