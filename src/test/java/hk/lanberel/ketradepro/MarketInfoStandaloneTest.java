package hk.lanberel.ketradepro;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import hk.lanberel.ketradepro.marketinfo.MarketInfoEnums.NavPage;
import hk.lanberel.ketradepro.marketinfo.fragments.FragmentCallbacks;
import hk.lanberel.ketradepro.marketinfo.fragments.MarketTableStockFragment;
import hk.lanberel.ketradepro.marketinfo.fragments.MarketTabsFragment;
import hk.lanberel.ketradepro.marketinfo.util.AndroidUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The market-info module on its own, from its MainActivity, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MarketInfoStandaloneTest {

    private MainActivity activity;
    private FragmentCallbacks host;

    @Before
    public void setUp() throws Exception {
        MarketInfoHost.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        host = (FragmentCallbacks) activity.getFragmentManager().findFragmentById(AppResources.ViewIds.main_content);
    }

    private void openTab(NavPage page) throws Exception {
        AndroidUtils.getGlobalContext().sendBroadcast(AndroidUtils.createIntentWithExtra("CenterTabAction", "TabItemKey", page));
        MarketInfoHost.waitFor(() -> host.getCurrentTabItem() == page && host.getSelectedFragment().getView() != null);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rankingsListTopGainersAndAhSharesShowPremium() throws Exception {
        openTab(NavPage.Market);
        MarketTabsFragment tabs = (MarketTabsFragment) host.getSelectedFragment();
        final ListView list = (ListView) tabs.getSelectedFragment().getView().findViewById(AppResources.ViewIds.stock_list);
        MarketInfoHost.waitFor(() -> list.getAdapter().getCount() == 6);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("00981", text(first, AppResources.ViewIds.stock_code));
        assertEquals("+8.000", text(first, AppResources.ViewIds.change_percent).replaceAll("[()%]", ""));

        tabs.selectTab(tabs.getTabBar().getItems().size() - 1);
        final MarketTableStockFragment ah = (MarketTableStockFragment) tabs.getSelectedFragment();
        MarketInfoHost.waitFor(() -> ah.getView() != null && ((ListView) ah.getView().findViewById(AppResources.ViewIds.stock_list)).getAdapter().getCount() == 2);
        ListView ahList = (ListView) ah.getView().findViewById(AppResources.ViewIds.stock_list);
        View row = ahList.getAdapter().getView(0, null, ahList);
        // 00939: H 5.12, A 7.02 CNY at 1.08 HKD = 7.5816 HKD, premium 48.078 %
        assertEquals("+48.078%", text(row, AppResources.ViewIds.secondaryValue));
    }
}
