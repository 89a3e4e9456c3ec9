/*
 * Builds the market-info tab host. On create it reuses or creates the index-quote bar and builds
 * one page per centre tab, keeping tabItems in the same order as the pages given to setFragments,
 * so list positions match tab indexes. Once the view exists it adds the index bar and registers a
 * receiver for "CenterTabAction" broadcasts, and onDestroyView unregisters it. getCurrentTabItem
 * maps the selected index back to a NavPage.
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
import hk.lanberel.ketradepro.marketinfo.MarketInfoEnums.NavPage;
import hk.lanberel.ketradepro.marketinfo.tabbar.TabBarFragment;
import hk.lanberel.ketradepro.marketinfo.tabbar.TabBarItem;
import hk.lanberel.ketradepro.marketinfo.util.AndroidUtils;

import java.util.ArrayList;

/**
 * The market-info tab host: the index bar over the centre tabs (Quote, News, Market, Dividend,
 * Industry, CoInfo). A "CenterTabAction" broadcast whose "TabItemKey" is a NavPage selects that
 * tab.
 */
public class FragmentCallbacks extends TabBarFragment {

    /** Marker for the screens that host market-info fragments. */
    public interface FragmentListener {
    }

    /**
     * Runs parallel to the fragment list given to setFragments: position i here is the page of tab
     * i.
     */
    private final ArrayList<NavPage> tabItems = new ArrayList<>();
    private IndexQuoteFragment indexQuoteFragment;
    private BroadcastReceiver centerTabReceiver;

    public static FragmentCallbacks newInstance() {
        FragmentCallbacks fragment = new FragmentCallbacks();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a restore, the child manager may already hold the index bar; reusing it avoids
        // adding a second copy.
        Object restoredIndex = getChildFragmentManager().findFragmentById(AppResources.ViewIds.indexBar);
        indexQuoteFragment = restoredIndex instanceof IndexQuoteFragment ? (IndexQuoteFragment) restoredIndex : new IndexQuoteFragment();
        NavPage[] pages = {NavPage.Quote, NavPage.News, NavPage.Market, NavPage.Dividend, NavPage.Industry, NavPage.CoInfo};
        ArrayList<BaseFragment> fragments = new ArrayList<>();
        // Cleared so that a repeated onCreate leaves no duplicate pages, which would shift the
        // indexes.
        tabItems.clear();
        for (NavPage page : pages) {
            BaseFragment fragment = createTabFragment(page);
            // Only pages that got a fragment are kept, so a null from createTabFragment drops the
            // tab and its NavPage together and keeps both lists aligned.
            if (fragment != null) {
                tabItems.add(page);
                fragments.add(fragment);
            }
        }
        setFragments(fragments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.fragment_callbacks, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A reused bar that is already added is not added again.
        if (!indexQuoteFragment.isAdded()) {
            getChildFragmentManager().beginTransaction().add(AppResources.ViewIds.indexBar, indexQuoteFragment).commit();
        }
        super.onViewCreated(view, savedInstanceState);
        centerTabReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Object page = intent.getSerializableExtra("TabItemKey");
                // indexOf gives -1 for a missing or unknown extra, which is ignored; selecting the
                // tab that is already current is skipped too.
                int index = tabItems.indexOf(page);
                if (index != -1 && index != getCurrentIndex()) {
                    selectTab(index);
                }
            }
        };
        IntentFilter filter = new IntentFilter("CenterTabAction");
        // From Android 13 the flag stops the receiver from taking other apps' broadcasts; earlier
        // versions instead require senders to hold the app's own permission string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            AndroidUtils.getGlobalContext().registerReceiver(centerTabReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            AndroidUtils.getGlobalContext().registerReceiver(centerTabReceiver, filter,
                    AndroidUtils.getGlobalContext().getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onViewCreated; without it the global context would keep
        // this receiver, and the tab list it captures, after the view is gone.
        AndroidUtils.getGlobalContext().unregisterReceiver(centerTabReceiver);
        super.onDestroyView();
    }

    /** The page for a centre tab; null for a page this host does not show. */
    protected BaseFragment createTabFragment(NavPage item) {
        // Each branch creates a page, gives some of them an empty argument bundle, and attaches
        // the tab label and icon; any other NavPage reaches default and returns null.
        BaseFragment fragment = null;
        switch (item) {
            case Quote:
                fragment = new QuoteFragment2();
                fragment.setArguments(new Bundle());
                fragment.setTabBarItem(new TabBarItem(getActivity().getString(AppResources.StringIds.tabQuote), AppResources.DrawableIds.tabQuoteIcon));
                break;
            case News:
                fragment = NewsFragment.newInstance();
                fragment.setTabBarItem(new TabBarItem(getActivity().getString(AppResources.StringIds.tabNews), AppResources.DrawableIds.tabNewsIcon));
                break;
            case Market:
                fragment = new MarketTabsFragment();
                fragment.setArguments(new Bundle());
                fragment.setTabBarItem(new TabBarItem(getActivity().getString(AppResources.StringIds.tabMarket), AppResources.DrawableIds.tabMarketIcon));
                break;
            case Dividend:
                fragment = DividendFragment.newInstance();
                fragment.setTabBarItem(new TabBarItem(getActivity().getString(AppResources.StringIds.tabDividend), AppResources.DrawableIds.tabDividendIcon));
                break;
            case Industry:
                fragment = IndustryFilterFragment.newInstance();
                fragment.setTabBarItem(new TabBarItem(getActivity().getString(AppResources.StringIds.tabIndustry), AppResources.DrawableIds.tabIndustryIcon));
                break;
            case CoInfo:
                fragment = CoInfoFragment.newInstance();
                fragment.setTabBarItem(new TabBarItem(getActivity().getString(AppResources.StringIds.tabCoInfo), AppResources.DrawableIds.tabCoInfoIcon));
                break;
            default:
                break;
        }
        return fragment;
    }

    public NavPage getCurrentTabItem() {
        // An index past the end of tabItems returns NavPage.None instead of throwing.
        return getCurrentIndex() < tabItems.size() ? tabItems.get(getCurrentIndex()) : NavPage.None;
    }

    public IndexQuoteFragment getIndexQuoteFragment() {
        return indexQuoteFragment;
    }
}
