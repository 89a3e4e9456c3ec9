/*
 * Builds the market ranking tab bar. onCreate forms the ordered RankingList tabs and puts Indexes
 * first only when AppSettings has a non-empty indexes table. Each tab is turned into a fragment by
 * createTabFragment and the fragments go to TabBarFragment through setFragments. Every tab placed
 * in the list has a case that returns a fragment, so a position in tabItems is the same as a tab
 * index. A receiver registered in onViewCreated and unregistered in onDestroyView selects tabs
 * named in "MarketTabAction" broadcasts.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hk.lanberel.ketradepro.AppResources;
import hk.lanberel.ketradepro.marketinfo.AppSettings;
import hk.lanberel.ketradepro.marketinfo.MarketInfoEnums.RankingList;
import hk.lanberel.ketradepro.marketinfo.tabbar.TabBarFragment;
import hk.lanberel.ketradepro.marketinfo.tabbar.TabBarItem;
import hk.lanberel.ketradepro.marketinfo.util.AndroidUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MarketTabsFragment extends TabBarFragment {
    /**
     * Tabs in display order; positions line up with the tab bar's indices.
     */
    private List<RankingList> tabItems;
    private TabActionReceiver tabActionReceiver;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        // A null or empty indexes table gives 7 tabs; otherwise there are 8 with Indexes at index
        // 0, shifting the rest by one.
        if (AppSettings.getInstance().getIndexesTable() == null || AppSettings.getInstance().getIndexesTable().size() == 0) {
            tabItems = new ArrayList<>(Arrays.asList(RankingList.Top20Stock, RankingList
                    .Top20Warrant, RankingList.Top20CBBC, RankingList.BlueChips,
                    RankingList.RedChips, RankingList.HShares, RankingList.AHShares));
        } else
        {
            tabItems = new ArrayList<>(Arrays.asList(RankingList.Indexes, RankingList.Top20Stock, RankingList
                    .Top20Warrant, RankingList.Top20CBBC, RankingList.BlueChips,
                    RankingList.RedChips, RankingList.HShares, RankingList.AHShares));
        }
        ArrayList<BaseFragment> fragments = new ArrayList<>();
        for (RankingList tabItem : tabItems) {
            BaseFragment fragment = createTabFragment(tabItem);
            if (fragment != null) {
                fragments.add(fragment);
            }
        }
        // Hands the fragments to the tab bar in the same order as tabItems.
        setFragments(fragments);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        return inflater.inflate(AppResources.LayoutIds.marketTabsFragment, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        IntentFilter filter = new IntentFilter("MarketTabAction");
        // Listens app-wide for this app's own "MarketTabAction" broadcasts that select a tab by RankingList.
        tabActionReceiver = new TabActionReceiver();
        // From API 33 the receiver is registered as not exported; earlier versions instead require
        // senders to hold a permission named after this package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            AndroidUtils.getGlobalContext().registerReceiver(tabActionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            AndroidUtils.getGlobalContext().registerReceiver(tabActionReceiver, filter,
                    AndroidUtils.getGlobalContext().getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    @Override public void onDestroyView() {
        if (tabActionReceiver != null) {
            // Nulled after unregistering so a repeated onDestroyView does not unregister twice.
            AndroidUtils.getGlobalContext().unregisterReceiver(tabActionReceiver);
            tabActionReceiver = null;
        }
        super.onDestroyView();
    }

    public RankingList getCurrentTabItem() {
        // Returns None when the current index lies beyond the list.
        return getCurrentIndex() < tabItems.size() ? tabItems.get(getCurrentIndex()) : RankingList.None;
    }

    public void setCurrentTabItem(RankingList tabItem) {
        int index = tabItems.indexOf(tabItem);
        // Does nothing for a tab not in this bar, such as Indexes when there is no indexes table,
        // or for the tab already shown.
        if (index != -1 && index != getCurrentIndex()) {
            selectTab(index);
        }
    }

    public BaseFragment createTabFragment(RankingList tabItem) {
        BaseFragment fragment;
        switch (tabItem) {
            case Indexes :
                fragment = IndexesFragment.newInstance();
                fragment.setTabBarItem(new TabBarItem(getActivity().getString(AppResources.StringIds.indexesTab)));
                break;
            case Top20Stock :
                fragment = MarketTableStockFragment.newInstance();
                fragment.setTabBarItem(new TabBarItem(getActivity().getString(AppResources.StringIds.top20StockTab)));
                break;
            case Top20Warrant :
                fragment = MarketTableStockFragment.newInstance();
                fragment.setTabBarItem(new TabBarItem(getActivity().getString(AppResources.StringIds.top20WarrantTab)));
                break;
            case Top20CBBC :
                fragment = MarketTableStockFragment.newInstance();
                fragment.setTabBarItem(new TabBarItem(getActivity().getString(AppResources.StringIds.top20CbbcTab)));
                break;
            case BlueChips :
                fragment = MarketTableStockFragment.newInstance();
                fragment.setTabBarItem(new TabBarItem(getActivity().getString(AppResources.StringIds.blueChipsTab)));
                break;
            case RedChips :
                fragment = MarketTableStockFragment.newInstance();
                fragment.setTabBarItem(new TabBarItem(getActivity().getString(AppResources.StringIds.redChipsTab)));
                break;
            case HShares :
                fragment = MarketTableStockFragment.newInstance();
                fragment.setTabBarItem(new TabBarItem(getActivity().getString(AppResources.StringIds.hSharesTab)));
                break;
            case AHShares :
                fragment = MarketTableStockFragment.newInstance();
                fragment.setTabBarItem(new TabBarItem(getActivity().getString(AppResources.StringIds.ahSharesTab)));
                break;
            // Tabs with no case produce no fragment and are skipped in onCreate.
            default :
                return null;
        }
        // Every case but Indexes creates a MarketTableStockFragment, which is told which ranking
        // to load.
        if (fragment instanceof MarketTableStockFragment) {
            ((MarketTableStockFragment) fragment).setStockType(tabItem);
        }
        return fragment;
    }

    private final class TabActionReceiver extends BroadcastReceiver {
        @Override public final void onReceive(Context context, Intent intent) {
            if (intent != null) {
                switch (intent.getAction()) {
                    case "MarketTabAction" :
                        // The extra is expected to be a RankingList; it is passed on to
                        // setCurrentTabItem.
                        setCurrentTabItem((RankingList) intent.getSerializableExtra
                                ("TabItemKey"));
                        break;
                    default :
                        break;
                }
            }
        }
    }
}
