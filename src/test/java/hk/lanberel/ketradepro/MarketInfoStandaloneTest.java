/*
 * Runs the market-info module's MainActivity under Robolectric against the replacement server,
 * with MarketInfoService bound by MarketInfoHost before the activity is built. Tests navigate
 * through the FragmentCallbacks host fragment, mostly by broadcasting tab actions. They then poll
 * with await until views and lists fill, since the data arrives asynchronously. The tests cover
 * rankings and the A/H premium, the index ticker, industry paging, news, company sheets,
 * dividends, news detail and attachments, rotation and the drawer. After each test the activity is
 * paused, stopped and destroyed.
 */
package hk.lanberel.ketradepro;

import static hk.com.lanberel.ui.UiWait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ViewFlipper;
import android.view.inputmethod.EditorInfo;

import hk.lanberel.ketradepro.marketinfo.MarketInfoEnums.FinancialTab;
import hk.lanberel.ketradepro.marketinfo.MarketInfoEnums.NewsCategory;
import hk.lanberel.ketradepro.marketinfo.fragments.BaseFragment;
import hk.lanberel.ketradepro.marketinfo.fragments.CoInfoFragment;
import hk.lanberel.ketradepro.marketinfo.fragments.NewsFragment;
import android.widget.TextView;

import hk.lanberel.ketradepro.marketinfo.MarketInfoEnums.NavPage;
import hk.lanberel.ketradepro.marketinfo.fragments.FragmentCallbacks;
import hk.lanberel.ketradepro.marketinfo.fragments.MarketTableStockFragment;
import hk.lanberel.ketradepro.marketinfo.fragments.MarketTabsFragment;
import hk.lanberel.ketradepro.marketinfo.util.AndroidUtils;

import android.content.Intent;
import android.webkit.WebView;
import hk.lanberel.ketradepro.marketinfo.activities.NewsDetailActivity;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The market-info module on its own, from its MainActivity, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class MarketInfoStandaloneTest {

    private org.robolectric.android.controller.ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * The fragment in main_content. It is reassigned after a recreate so later checks use the new
     * activity's fragment.
     */
    private FragmentCallbacks host;

    @Before
    public void setUp() throws Exception {
        // The server and the service binding come first so they are in place when setup() creates
        // the activity.
        MarketInfoHost.start();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        host = (FragmentCallbacks) activity.getFragmentManager().findFragmentById(AppResources.ViewIds.main_content);
    }

    @After
    public void tearDown() {
        // stops the index bar's timer and the spice managers
        controller.pause().stop().destroy();
    }

    /**
     * Requests a top-level page with a CenterTabAction broadcast carrying the NavPage under
     * TabItemKey. It then waits until the host reports that page as current and its fragment has a
     * view, since the switch completes asynchronously.
     */
    private void openTab(NavPage page) throws Exception {
        AndroidUtils.getGlobalContext().sendBroadcast(AndroidUtils.createIntentWithExtra("CenterTabAction", "TabItemKey", page));
        await(() -> host.getCurrentTabItem() == page && host.getSelectedFragment().getView() != null);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The first ranking tab lists 20 stocks, led by 00981 at +8.000. The last tab, treated here as
     * the A/H table, shows a premium per row and hides the title of its change column.
     */
    @Test
    public void rankingsListTopGainersAndAhSharesShowPremium() throws Exception {
        openTab(NavPage.Market);
        MarketTabsFragment tabs = (MarketTabsFragment) host.getSelectedFragment();
        final ListView list = (ListView) tabs.getSelectedFragment().getView().findViewById(AppResources.ViewIds.stock_list);
        await(() -> list.getAdapter().getCount() == 20);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("00981", text(first, AppResources.ViewIds.stock_code));
        // replaceAll strips parentheses and percent signs so only the signed number is compared.
        assertEquals("+8.000", text(first, AppResources.ViewIds.change_percent).replaceAll("[()%]", ""));

        tabs.selectTab(tabs.getTabBar().getItems().size() - 1);
        final MarketTableStockFragment ah = (MarketTableStockFragment) tabs.getSelectedFragment();
        // The A/H fragment is created on selection, so the wait covers both its view and its two
        // rows.
        await(() -> ah.getView() != null && ((ListView) ah.getView().findViewById(AppResources.ViewIds.stock_list)).getAdapter().getCount() == 2);
        ListView ahList = (ListView) ah.getView().findViewById(AppResources.ViewIds.stock_list);
        View row = ahList.getAdapter().getView(0, null, ahList);
        // 00939: H 5.12, A 7.02 CNY at 1.08 HKD = 7.5816 HKD, premium 48.078 %
        assertEquals("+48.078%", text(row, AppResources.ViewIds.secondaryValue));
        // no A/H row fills a change column, so its title is not shown
        assertFalse(ah.getView().findViewById(AppResources.ViewIds.header_label_5).isShown());
    }

    /**
     * Reads the flipper's first two children, which hold the first two indices once prices arrive.
     */
    @Test
    public void indexTickerShowsHangSengFromTheServer() throws Exception {
        final ViewFlipper flipper = (ViewFlipper) host.getIndexQuoteFragment().getView().findViewById(R.id.index_flipper);
        // An empty price text means the server reply has not been shown yet.
        await(() -> text(flipper.getChildAt(0), R.id.index_price).length() > 0);
        assertEquals("HSI", text(flipper.getChildAt(0), R.id.index_code));
        assertEquals("17688.50", text(flipper.getChildAt(0), R.id.index_price));
        assertEquals("+188.50(+1.08%)", text(flipper.getChildAt(0), R.id.index_change));
        assertEquals("-49.80(-0.82%)", text(flipper.getChildAt(1), R.id.index_change));
    }

    @Test
    public void industryFilterListsTheIndustryAndLoadsTheNextPage() throws Exception {
        openTab(NavPage.Industry);
        View page = host.getSelectedFragment().getView();
        final Spinner spinner = (Spinner) page.findViewById(AppResources.ViewIds.industrySpinner);
        final ListView list = (ListView) page.findViewById(AppResources.ViewIds.stock_list);
        // the first industry (IT: 00700, 00981, 09988) is shown once the spinner fills
        await(() -> spinner.getAdapter().getCount() == 3 && list.getAdapter().getCount() == 3);
        // Spinner index 2 is the industry with 22 stocks. Its first page shows 20 rows plus a
        // load-more row, 21 items in all.
        spinner.setSelection(2);
        // 22 energy stocks: a first page of 20 and the load-more row
        await(() -> list.getAdapter().getCount() == 21);
        assertEquals("00883", text(list.getAdapter().getView(0, null, list), AppResources.ViewIds.stock_code));
        // Position 20 is that load-more row. Clicking it loads the remaining two, leaving 22 stock
        // rows, so position 21 is the 22nd stock.
        list.performItemClick(null, 20, 20);
        await(() -> list.getAdapter().getCount() == 22);
        assertEquals("02620", text(list.getAdapter().getView(21, null, list), AppResources.ViewIds.stock_code));
    }

    @Test
    public void newsListsByCategoryAndCompany() throws Exception {
        // The news page opens on a first list of two stories, read from the selected child
        // fragment once its view exists.
        openTab(NavPage.News);
        final NewsFragment news = (NewsFragment) host.getSelectedFragment();
        await(() -> news.getSelectedFragment().getView() != null);
        final ListView hk = (ListView) news.getSelectedFragment().getView().findViewById(AppResources.ViewIds.newsListId);
        await(() -> hk.getAdapter().getCount() == 2);
        assertEquals("午市：科技股領漲", text(hk.getAdapter().getView(0, null, hk), AppResources.ViewIds.news_title));

        // NewsTabAction carries the Company category and the code 700. The fragment must then move
        // to index 5 with that company's two stories.
        AndroidUtils.getGlobalContext().sendBroadcast(AndroidUtils.createIntentWithSerializableAndString("NewsTabAction", "TabItemKey", NewsCategory.Company, "StockCodeKey", "700"));
        await(() -> news.getCurrentIndex() == 5 && news.getSelectedFragment().getView() != null);
        final ListView company = (ListView) news.getSelectedFragment().getView().findViewById(AppResources.ViewIds.newsListId);
        await(() -> company.getAdapter().getCount() == 2);
        assertEquals("2024-07-02 16:30", text(company.getAdapter().getView(0, null, company), AppResources.ViewIds.news_date));
    }

    /**
     * Opens CoInfo and broadcasts CoInfoTabAction with the financial tab and stock code. It waits
     * until that tab is current with a view, then returns the company fragment so tests can switch
     * its tabs directly.
     */
    private CoInfoFragment openCompany(FinancialTab tab, String code) throws Exception {
        openTab(NavPage.CoInfo);
        final CoInfoFragment coInfo = (CoInfoFragment) host.getSelectedFragment();
        AndroidUtils.getGlobalContext().sendBroadcast(AndroidUtils.createIntentWithSerializableAndString("CoInfoTabAction", "TabItemKey", tab, "StockCodeKey", code));
        await(() -> coInfo.getCurrentTabItem() == tab && coInfo.getSelectedFragment().getView() != null);
        return coInfo;
    }

    /**
     * Builds the row at position from the sheet's adapter and joins its three column texts with |
     * for one compact comparison.
     */
    private static String gridRow(BaseFragment sheet, int position) {
        ListView grid = (ListView) sheet.getView().findViewById(AppResources.ViewIds.sheetList);
        View row = grid.getAdapter().getView(position, null, grid);
        return text(row, AppResources.ViewIds.col0Text) + "|" + text(row, AppResources.ViewIds.col1Text) + "|" + text(row, AppResources.ViewIds.col2Text);
    }

    @Test
    public void companyInfoTabsShowProfileAndSheets() throws Exception {
        // The profile tab is awaited through the header title, which fills once the company data
        // has loaded.
        final CoInfoFragment coInfo = openCompany(FinancialTab.Profile, "00700");
        final View page = coInfo.getView();
        await(() -> text(page, AppResources.ViewIds.stockTitle).length() > 0);
        assertEquals("00700  騰訊控股", text(page, AppResources.ViewIds.stockTitle));
        assertEquals(true, text(coInfo.getSelectedFragment().getView(), AppResources.ViewIds.profileText).contains("Ma Huateng"));

        coInfo.setCurrentTabItem(FinancialTab.PL);
        final BaseFragment pl = coInfo.getSelectedFragment();
        // Seven rows once loaded. For row 3 below, 609015 / 554552 = 1.0982, a 9.82 % rise shown
        // rounded as 10.
        await(() -> pl.getView() != null && ((ListView) pl.getView().findViewById(AppResources.ViewIds.sheetList)).getAdapter().getCount() == 7);
        // turnover growth 609015 over 554552
        assertEquals("Turnover Growth|10|-1", gridRow(pl, 3));

        coInfo.setCurrentTabItem(FinancialTab.Cashflow);
        final BaseFragment cf = coInfo.getSelectedFragment();
        // Ten rows once loaded. Below, 3.4 / 12.186 = 0.279 gives the 27.9 payout, and 388.6 /
        // 12.186 = 31.89 gives the P/E in the first value column.
        await(() -> cf.getView() != null && ((ListView) cf.getView().findViewById(AppResources.ViewIds.sheetList)).getAdapter().getCount() == 10);
        // payout 3.4 / 12.186, P/E 388.6 / 12.186
        assertEquals("Payout Ratio|27.9|12.21", gridRow(cf, 5));
        assertEquals("P/E|31.89|19.77", gridRow(cf, 6));

        coInfo.setCurrentTabItem(FinancialTab.RelatedWarrants);
        final BaseFragment related = coInfo.getSelectedFragment();
        // Related warrants are checked only by the first row, whose left and right cells are read
        // together.
        await(() -> related.getView() != null && ((ListView) related.getView().findViewById(AppResources.ViewIds.listView)).getAdapter().getCount() > 0);
        ListView relatedList = (ListView) related.getView().findViewById(AppResources.ViewIds.listView);
        View row = relatedList.getAdapter().getView(0, null, relatedList);
        assertEquals("12345|12346", text(row, AppResources.ViewIds.leftItem0) + "|" + text(row, AppResources.ViewIds.rightItem0));
    }

    @Test
    public void dividendAnnouncementsNewestFirst() throws Exception {
        openTab(NavPage.Dividend);
        final ListView list = (ListView) host.getSelectedFragment().getView().findViewById(AppResources.ViewIds.listView);
        // Four announcements are listed, with 00939's cash dividend and its ex-date first.
        await(() -> list.getAdapter().getCount() == 4);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("00939", text(first, AppResources.ViewIds.stockCode));
        assertEquals("Cash Dividend", text(first, AppResources.ViewIds.type));
        assertEquals("2024/06/21", text(first, AppResources.ViewIds.exDate));

        // the search box opens the company's own dividend list
        EditText search = (EditText) host.getSelectedFragment().getView().findViewById(AppResources.ViewIds.searchEditText);
        search.setText("700");
        // Fires the field's editor action as the keyboard's search key would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // One await covers the switch to CoInfo, its Dividend tab and the two-entry list for 700,
        // since each step completes asynchronously.
        await(() -> host.getCurrentTabItem() == NavPage.CoInfo
                && ((CoInfoFragment) host.getSelectedFragment()).getCurrentTabItem() == FinancialTab.Dividend
                && ((ListView) ((CoInfoFragment) host.getSelectedFragment()).getSelectedFragment().getView().findViewById(AppResources.ViewIds.listView)).getAdapter().getCount() == 2);
    }

    @Test
    public void newsDetailShowsTheStory() throws Exception {
        // The title passed as an extra is not what ends up shown. The test expects the title from
        // the server's story for N1004, and the body in the web view through loadDataWithBaseURL.
        Intent intent = new Intent(activity, NewsDetailActivity.class).putExtra("newsID", "N1004").putExtra("newsTitle", "list title");
        final NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        final TextView title = (TextView) detail.findViewById(AppResources.ViewIds.newsTitleId);
        await(() -> title.getText().length() > 0);
        assertEquals("騰訊回購股份", title.getText().toString());
        WebView web = (WebView) detail.findViewById(AppResources.ViewIds.webViewId);
        assertEquals("<p>Tencent bought back 1.1 million shares.</p>", Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    /**
     * N1005 has an attachment, so the web view stays INVISIBLE. The button first offers a download
     * and, after the click, changes to the open label.
     */
    @Test
    public void newsAttachmentIsDownloadedThenOffered() throws Exception {
        Intent intent = new Intent(activity, NewsDetailActivity.class).putExtra("newsID", "N1005");
        final NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        final TextView button = (TextView) detail.findViewById(AppResources.ViewIds.attachmentButtonId);
        await(() -> button.getText().length() > 0);
        assertEquals("Download attachment", button.getText().toString());
        assertEquals(View.INVISIBLE, detail.findViewById(AppResources.ViewIds.webViewId).getVisibility());
        button.performClick();
        await(() -> button.getText().toString().equals("Open attachment"));
    }

    @Test
    public void attachmentBrokenOffPartwayIsOfferedForDownloadAgain() throws Exception {
        // N1006's file server (port 28191) sends 13 of the 1000 bytes it announces, then resets the connection
        try (final ServerSocket server = new ServerSocket(28191, 1, InetAddress.getLoopbackAddress())) {
            // A one-shot server on loopback port 28191 accepts a single connection on its own
            // thread.
            new Thread(() -> {
                try (Socket s = server.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    // Reads request lines up to the blank line that ends the HTTP headers, and
                    // ignores the rest of the request.
                    while (!request.readLine().isEmpty()) {
                    }
                    // Announces 1000 bytes, but only the 13 bytes after the blank line follow.
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n%PDF-1.4\n%cut".getBytes());
                    // A linger time of zero makes the close done by try-with-resources reset the
                    // connection instead of ending it normally.
                    s.setSoLinger(true, 0);
                } catch (IOException e) {
                }
            }).start();
            Intent intent = new Intent(activity, NewsDetailActivity.class).putExtra("newsID", "N1006");
            final TextView button = (TextView) Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get().findViewById(AppResources.ViewIds.attachmentButtonId);
            await(() -> button.getText().length() > 0);
            button.performClick();
            // After the broken download, a failure toast must appear and the button must go back
            // to offering the download.
            await(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("Download attachment", button.getText().toString());
        }
    }

    /**
     * Selects tab index 2, recreates the activity and checks that the choice survives. The
     * content, index bar and tab content must each hold one child, so nothing was attached twice.
     */
    @Test
    public void rotationShowsOnePageOfTheChosenTab() throws Exception {
        ((ViewGroup) host.getTabBar().getChildAt(0)).getChildAt(2).performClick();
        controller.recreate();
        // controller.get() returns the recreated activity, so the host is looked up again there.
        host = (FragmentCallbacks) controller.get().getFragmentManager().findFragmentById(AppResources.ViewIds.main_content);
        await(() -> host.getSelectedFragment().getView() != null);
        assertEquals(2, host.getCurrentIndex());
        assertTrue(((ViewGroup) host.getTabBar().getChildAt(0)).getChildAt(2).isSelected());
        assertEquals(1, ((ViewGroup) controller.get().findViewById(AppResources.ViewIds.main_content)).getChildCount());
        assertEquals(1, ((ViewGroup) host.getView().findViewById(AppResources.ViewIds.indexBar)).getChildCount());
        assertEquals(1, ((ViewGroup) host.getView().findViewById(AppResources.ViewIds.tabContent)).getChildCount());
    }

    /**
     * The drawer's random colour item hides the host fragment, and the market info item shows it
     * again.
     */
    @Test
    public void drawerSwitchesBetweenMarketInfoAndRandomColour() throws Exception {
        android.support.design.widget.NavigationView nav = (android.support.design.widget.NavigationView) activity.findViewById(AppResources.ViewIds.nav_view);
        nav.getMenu().performIdentifierAction(AppResources.ViewIds.nav_random_color, 0);
        await(() -> host.isHidden());
        nav.getMenu().performIdentifierAction(AppResources.ViewIds.nav_market_info, 0);
        await(() -> !host.isHidden());
    }
}
