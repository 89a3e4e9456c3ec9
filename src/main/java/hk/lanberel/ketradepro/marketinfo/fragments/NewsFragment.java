/*
 * Hosts six news tabs (HK, GGT, CN, HGT, Latest and Company), each a NewsListFragment for its
 * category, and switches tabs on an in-app broadcast. onCreate builds the pages. onViewCreated
 * registers the receiver on the application context and onDestroyView unregisters it, so the
 * receiver lives only as long as the view.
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
import hk.lanberel.ketradepro.marketinfo.MarketInfoEnums.NewsCategory;
import hk.lanberel.ketradepro.marketinfo.tabbar.TabBarFragment;
import hk.lanberel.ketradepro.marketinfo.tabbar.TabBarItem;
import hk.lanberel.ketradepro.marketinfo.util.AndroidUtils;
import hk.lanberel.ketradepro.marketinfo.util.InputValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * News tabs, one NewsListFragment per category. A "NewsTabAction" broadcast selects the category
 * in "TabItemKey"; for company news its "StockCodeKey" is the stock queried.
 */
public class NewsFragment extends TabBarFragment {

    /**
     * Order matters: position i here is tab i, its title in onCreate's titles array, and the index
     * the receiver looks up.
     */
    private final List<NewsCategory> tabItems = new ArrayList<>(Arrays.asList(NewsCategory.HK, NewsCategory.GGT,
            NewsCategory.CN, NewsCategory.HGT, NewsCategory.Latest, NewsCategory.Company));
    private BroadcastReceiver newsTabReceiver;

    public static NewsFragment newInstance() {
        NewsFragment fragment = new NewsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int[] titles = {AppResources.StringIds.newsTabHK, AppResources.StringIds.newsTabGGT, AppResources.StringIds.newsTabCN,
                AppResources.StringIds.newsTabHGT, AppResources.StringIds.newsTabLatest, AppResources.StringIds.newsTabCompany};
        ArrayList<BaseFragment> fragments = new ArrayList<>();
        for (int i = 0; i < tabItems.size(); i++) {
            NewsListFragment fragment = NewsListFragment.newInstance();
            fragment.setListType(tabItems.get(i));
            fragment.setTabBarItem(new TabBarItem(getActivity().getString(titles[i])));
            fragments.add(fragment);
        }
        setFragments(fragments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.newsFragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        newsTabReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // indexOf compares with equals, so an extra that is missing or not one of these
                // six categories yields -1 and the broadcast is dropped.
                int index = tabItems.indexOf(intent.getSerializableExtra("TabItemKey"));
                if (index == -1) {
                    return;
                }
                // Selecting only on change avoids reshowing the current tab; either way the stock
                // code below is still applied.
                if (index != getCurrentIndex()) {
                    selectTab(index);
                }
                String stockCode = intent.getStringExtra("StockCodeKey");
                // After selectTab the selected page is the Company list, so the cast holds; an
                // empty or missing code leaves its query as it was.
                if (tabItems.get(index) == NewsCategory.Company && InputValidator.isNotEmpty(stockCode)) {
                    ((NewsListFragment) getSelectedFragment()).setQueryCompanyNews(stockCode);
                }
            }
        };
        IntentFilter filter = new IntentFilter("NewsTabAction");
        // From API 33 the receiver is registered as not exported; earlier versions instead require
        // senders to hold a permission named after this package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            AndroidUtils.getGlobalContext().registerReceiver(newsTabReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            AndroidUtils.getGlobalContext().registerReceiver(newsTabReceiver, filter,
                    AndroidUtils.getGlobalContext().getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    @Override
    public void onDestroyView() {
        // Paired with registration in onViewCreated; skipping it would leave the receiver attached
        // to the application context after the view is gone.
        AndroidUtils.getGlobalContext().unregisterReceiver(newsTabReceiver);
        super.onDestroyView();
    }
}
