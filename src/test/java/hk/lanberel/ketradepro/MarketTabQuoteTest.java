package hk.lanberel.ketradepro;

import static hk.com.lanberel.ui.UiWait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.widget.EditText;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.ServerSession;
import hk.com.lanberel.net.RequestMessageBuilder;
import hk.com.lanberel.net.RequestPacket;
import hk.com.lanberel.net.ResponseListener;
import hk.com.lanberel.net.TradeSessionManager;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.lanberel.ketradepro.marketinfo.AppSettings;
import hk.lanberel.ketradepro.marketinfo.MarketInfoEnums.NavPage;
import hk.lanberel.ketradepro.marketinfo.fragments.MarketTabFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Flow 2's quote page: MarketTabFragment in the trading app, logged in to the replacement servers. */
@RunWith(RobolectricTestRunner.class)
public class MarketTabQuoteTest {

    /** A screen of the trading app holding the market tabs, as the after-login pages do. */
    public static class Host extends ExtendedActivity {
        @Override
        public void initViews() {
            FrameLayout content = new FrameLayout(this);
            content.setId(AppResources.ViewIds.main_content);
            setContentView(content);
            getFragmentManager().beginTransaction().add(AppResources.ViewIds.main_content, MarketTabFragment.getInstance()).commit();
        }

        @Override
        public boolean handleMessage(int arg1, int arg2, Object obj) {
            return false;
        }
    }

    @Rule
    public final TestName test = new TestName();
    private ServerSession session;
    private ActivityController<Host> controller;
    private MarketTabFragment tabs;
    private boolean loggedIn;

    @Before
    public void setUp() throws Exception {
        session = new ServerSession();
        MarketInfoHost.start();
        TradeSessionManager.getInstance().setCallback(new ResponseListener() {
            @Override
            public void onResponse2(RequestPacket request, XMLApiResponseMessage response, int type) {
                loggedIn |= response != null && "client_auth_response".equals(response.type);
            }

            @Override
            public void onConnectionLost() {
            }
        });
        // DEMO1's data grants HKEX real-time quotes; DZ3's only delayed ones (and DZHI refuses it more)
        RequestMessageBuilder.authenticateClient(test.getMethodName().startsWith("delayed") ? "DZ3" : "DEMO1", "demo1234");
        await(() -> loggedIn && TradeSessionManager.getInstance().getUserSetting() != null);
        TradeSessionManager.getInstance().setCallback(null);
        controller = Robolectric.buildActivity(Host.class).setup();
        tabs = MarketTabFragment.getInstance();
        await(() -> tabs.getSelectedFragment() != null && tabs.getSelectedFragment().getView() != null);
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        ExtendedApplication.getInstance().logout(null);
        session.stop();
        // the process-wide instance belongs to the destroyed screen
        java.lang.reflect.Field instance = MarketTabFragment.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void openQuoteShowsPriceAndFundamentals() throws Exception {
        // the Quote button of a blue-chip row
        tabs.selectTab(2);
        await(() -> tabs.getCurrentTabItem() == NavPage.Market && tabs.getSelectedFragment().getView() != null);
        final hk.lanberel.ketradepro.marketinfo.fragments.MarketTabsFragment market = (hk.lanberel.ketradepro.marketinfo.fragments.MarketTabsFragment) tabs.getSelectedFragment();
        market.setCurrentTabItem(hk.lanberel.ketradepro.marketinfo.MarketInfoEnums.RankingList.BlueChips);
        await(() -> market.getSelectedFragment().getView() != null && ((ListView) market.getSelectedFragment().getView()
                .findViewById(AppResources.ViewIds.stock_list)).getAdapter().getCount() == 4);
        ListView chips = (ListView) market.getSelectedFragment().getView().findViewById(AppResources.ViewIds.stock_list);
        View chip = chips.getAdapter().getView(0, null, chips);
        assertEquals("00005", text(chip, AppResources.ViewIds.stock_code));
        chip.findViewById(AppResources.ViewIds.quote_button).performClick();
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
            rows.append(text(row, AppResources.ViewIds.propertyName1Id)).append('=').append(text(row, AppResources.ViewIds.propertyValue1Id)).append(';')
                .append(text(row, AppResources.ViewIds.propertyName2Id)).append('=').append(text(row, AppResources.ViewIds.propertyValue2Id)).append('\n');
        }
        String shown = rows.toString();
        assertTrue(shown, shown.contains("Lot=400;") && shown.contains("P/E=10.00") && shown.contains("Yield=6.72%"));
        assertEquals("Real-time quote", text(page, AppResources.ViewIds.status));
        // the server's ChartSupported names HKEX: a tap on the chart opens the chart screen
        page.findViewById(AppResources.ViewIds.chartView).performClick();
        assertEquals(com.gartador.stocktrader.ui.isl.spine.info.SLChartingViewController.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());

        // lot calculator
        ((TextView) page.findViewById(AppResources.ViewIds.lotEdit)).setText("2");
        assertTrue(text(page, AppResources.ViewIds.lotText).startsWith("Amount: "));

        // Buy opens the trading app's order form under the quote
        page.findViewById(AppResources.ViewIds.buyButton).performClick();
        await(() -> hk.com.lanberel.ui.fragment.QuoteOrderInputFragment.getSharedInstance() != null);
    }

    private static ListView awaitRows(final Dialog dialog, int listId, final int rows) throws Exception {
        final ListView list = (ListView) dialog.findViewById(listId);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    /** The Quote tab's search dialog, the way a touch on its code field opens it. */
    private Dialog openSearch() throws Exception {
        hk.lanberel.ketradepro.marketinfo.fragments.SearchDialogFragment search = hk.lanberel.ketradepro.marketinfo.fragments.SearchDialogFragment.newInstance("");
        search.show(controller.get().getFragmentManager(), "target");
        search.setCallback((hk.lanberel.ketradepro.marketinfo.fragments.QuoteFragment) tabs.getSelectedFragment());
        await(() -> search.getDialog() != null);
        return search.getDialog();
    }

    @Test
    public void delayedAccountSeesDelayedQuotes() throws Exception {
        await(() -> hk.com.lanberel.quote.DzhiEntitlement.getInstance().getStateName().equals("CHECKED_DISABLED"));
        Dialog dialog = openSearch();
        ((EditText) dialog.findViewById(hk.com.lanberel.res.AppResources.IdRes.searchInput)).setText("hsbc");
        awaitRows(dialog, hk.com.lanberel.res.AppResources.IdRes.resultList, 1).performItemClick(null, 0, 0);
        final View page = tabs.getSelectedFragment().getView();
        await(() -> text(page, AppResources.ViewIds.price).length() > 0);
        assertEquals("Delayed quote", text(page, AppResources.ViewIds.status));
        assertTrue(session.servers.price.received.contains("REGISTER_DLY=HKEX:00005"));
    }

    @Test
    public void productSearchFindsByNameOpensTheQuoteAndShowsNothingForNoMatch() throws Exception {
        final hk.lanberel.ketradepro.marketinfo.fragments.QuoteFragment quote = (hk.lanberel.ketradepro.marketinfo.fragments.QuoteFragment) tabs.getSelectedFragment();
        Dialog dialog = openSearch();
        EditText input = (EditText) dialog.findViewById(hk.com.lanberel.res.AppResources.IdRes.searchInput);
        input.setText("hsbc");
        ListView list = awaitRows(dialog, hk.com.lanberel.res.AppResources.IdRes.resultList, 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("00005 HSBC HOLDINGS HKEX", text(row, AppResources.ViewIds.firstColumn) + " "
                + text(row, AppResources.ViewIds.secondColumn) + " " + text(row, AppResources.ViewIds.thirdColumn));

        input.setText("NOSUCHNAME");
        awaitRows(dialog, hk.com.lanberel.res.AppResources.IdRes.resultList, 0);
        await(() -> text(dialog.getWindow().getDecorView(), hk.com.lanberel.res.AppResources.IdRes.statusLabel).equals("Enter a code or name"));

        input.setText("HSBC");
        list = awaitRows(dialog, hk.com.lanberel.res.AppResources.IdRes.resultList, 1);
        list.performItemClick(null, 0, 0);
        await(() -> text(quote.getView(), AppResources.ViewIds.codeName).startsWith("00005"));
    }

    @Test
    public void clientAccountSearchPutsThePickedAccountOnTheButton() throws Exception {
        final hk.com.lanberel.ui.view.PressedClientAccEffectButton button = new hk.com.lanberel.ui.view.PressedClientAccEffectButton(controller.get(), null);
        button.setFm(controller.get().getFragmentManager());
        button.performClick();
        await(() -> controller.get().getFragmentManager().findFragmentByTag("target") != null
                && ((android.app.DialogFragment) controller.get().getFragmentManager().findFragmentByTag("target")).getDialog() != null);
        Dialog dialog = ((android.app.DialogFragment) controller.get().getFragmentManager().findFragmentByTag("target")).getDialog();
        ((EditText) dialog.findViewById(hk.com.lanberel.res.CommonResources.ViewIds.searchInputId)).setText("chan");
        ListView list = awaitRows(dialog, hk.com.lanberel.res.CommonResources.ViewIds.resultListId, 1);
        assertEquals("DEMO1 - DEMO1 Chan Tai Man", text(list.getAdapter().getView(0, null, list), AppResources.ViewIds.codeNameLabel));
        list.performItemClick(null, 0, 0);
        await(() -> button.getText().toString().equals("DEMO1 Chan Tai Man"));
    }

    @Test
    public void marketTabShowsTheIndexTableAndTheRankingTable() throws Exception {
        tabs.selectTab(2);
        await(() -> tabs.getCurrentTabItem() == NavPage.Market && tabs.getSelectedFragment().getView() != null);
        final hk.lanberel.ketradepro.marketinfo.fragments.MarketTabsFragment market = (hk.lanberel.ketradepro.marketinfo.fragments.MarketTabsFragment) tabs.getSelectedFragment();
        // the user's index table puts Indexes first, one list per region
        await(() -> market.getSelectedFragment().getView() != null);
        final android.view.ViewGroup regions = (android.view.ViewGroup) market.getSelectedFragment().getView().findViewById(AppResources.ViewIds.indexesContainer);
        assertEquals(AppSettings.getInstance().getIndexesTable().size(), regions.getChildCount());
        await(() -> ((ListView) regions.getChildAt(0)).getAdapter().getCount() == 2);
        ListView hk = (ListView) regions.getChildAt(0);
        assertEquals("+188.500", text(hk.getAdapter().getView(0, null, hk), AppResources.ViewIds.change));

        market.selectTab(1);
        await(() -> market.getSelectedFragment().getView() != null);
        assertTrue(market.getSelectedFragment() instanceof hk.lanberel.ketradepro.marketinfo.fragments.StreamingTableStockFragment);
        final ListView top = (ListView) market.getSelectedFragment().getView().findViewById(AppResources.ViewIds.stock_list);
        await(() -> top.getAdapter().getCount() == 20);
        assertEquals("00981", text(top.getAdapter().getView(0, null, top), AppResources.ViewIds.stock_code));
    }

    @Test
    public void newsItemOpensTheTradingAppsNewsDetailAndBackReturnsToEarlierTabs() throws Exception {
        tabs.selectTab(1);
        await(() -> tabs.getCurrentTabItem() == NavPage.News && tabs.getSelectedFragment().getView() != null);
        final hk.lanberel.ketradepro.marketinfo.fragments.NewsFragment news = (hk.lanberel.ketradepro.marketinfo.fragments.NewsFragment) tabs.getSelectedFragment();
        await(() -> news.getSelectedFragment().getView() != null
                && ((ListView) news.getSelectedFragment().getView().findViewById(AppResources.ViewIds.newsListId)).getAdapter().getCount() == 2);
        ListView list = (ListView) news.getSelectedFragment().getView().findViewById(AppResources.ViewIds.newsListId);
        list.performItemClick(null, 0, 0);
        android.content.Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(hk.com.lanberel.ui.activity.AYNewsDetailActivity.class.getName(), next.getComponent().getClassName());
        final hk.com.lanberel.ui.activity.AYNewsDetailActivity detail = Robolectric.buildActivity(hk.com.lanberel.ui.activity.AYNewsDetailActivity.class, next).setup().get();
        final TextView title = (TextView) detail.findViewById(AppResources.ViewIds.newsTitleId);
        await(() -> title.getText().length() > 0);
        assertEquals("午市：科技股領漲", title.getText().toString());

        tabs.selectTab(3);
        await(() -> tabs.getCurrentTabItem() == NavPage.Dividend);
        assertTrue(tabs.onBackButtonPressed());
        assertEquals(NavPage.News, tabs.getCurrentTabItem());
        assertTrue(tabs.onBackButtonPressed());
        assertEquals(NavPage.Quote, tabs.getCurrentTabItem());
        assertEquals(false, tabs.onBackButtonPressed());
    }
}
