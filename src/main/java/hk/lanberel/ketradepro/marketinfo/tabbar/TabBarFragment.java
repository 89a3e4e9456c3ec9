package hk.lanberel.ketradepro.marketinfo.tabbar;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import hk.lanberel.ketradepro.AppResources;
import hk.lanberel.ketradepro.marketinfo.fragments.BaseFragment;
import hk.lanberel.ketradepro.marketinfo.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a tab host, and itself a host of pages: its layout holds a TabBar (tabBar) over a
 * container (tabContent) where the selected page is shown. Pages are added on first selection and
 * hidden, not removed, when another tab is selected; the shown page is told onTabSelected and
 * onFragmentShown, the hidden one onFragmentHidden.
 */
public class TabBarFragment extends BaseFragment implements TabBar.TabBarListener {

    private ArrayList<BaseFragment> fragments = new ArrayList<>();
    private int currentIndex = 0;
    private TabBar tabBar;
    private BaseFragment shownFragment;

    public void setFragments(ArrayList<BaseFragment> fragments) {
        this.fragments = fragments;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public TabBar getTabBar() {
        return tabBar;
    }

    public BaseFragment getSelectedFragment() {
        return currentIndex < fragments.size() ? fragments.get(currentIndex) : null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabBar = (TabBar) view.findViewById(AppResources.ViewIds.tabBar);
        List<TabBarItem> items = new ArrayList<>();
        for (BaseFragment fragment : fragments) {
            items.add(fragment.getTabBarItem());
        }
        tabBar.setItems(items);
        tabBar.setTabBarListener(this);
        // Pages the child manager restored after a restart give way to this host's own pages.
        FragmentTransaction restored = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            android.app.Fragment page = getChildFragmentManager().findFragmentByTag("tab" + i);
            if (page != null && page != fragments.get(i)) {
                restored.remove(page);
            }
        }
        restored.commit();
        shownFragment = null;
        // After a restart the page shown before comes back, as the bar restores its tab.
        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt("currentIndex", currentIndex);
        }
        showTab(currentIndex);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentIndex", currentIndex);
    }

    /** Shows the page at index and marks its tab, which tells the tab bar's listener. */
    public void selectTab(int index) {
        showTab(index);
        if (tabBar != null && index >= 0 && index < fragments.size()) {
            tabBar.setSelectedItem(fragments.get(index).getTabBarItem());
        }
    }

    @Override
    public void onTabSelected(TabBar tabBar, TabBarItem selectedItem) {
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i).getTabBarItem() == selectedItem) {
                showTab(i);
                break;
            }
        }
    }

    private void showTab(int index) {
        if (index < 0 || index >= fragments.size()) {
            return;
        }
        currentIndex = index;
        final BaseFragment fragment = fragments.get(index);
        if (getView() == null || fragment == shownFragment) {
            return;
        }
        final BaseFragment previous = shownFragment;
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (previous != null) {
            transaction.hide(previous);
        }
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(AppResources.ViewIds.tabContent, fragment, "tab" + index);
        }
        transaction.commit();
        getChildFragmentManager().executePendingTransactions();
        shownFragment = fragment;
        // Told on the next main-thread turn, once the page has its view.
        AndroidUtils.postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (previous != null && previous.getView() != null) {
                    previous.onFragmentHidden();
                }
                if (fragment == shownFragment && fragment.getView() != null) {
                    fragment.onTabSelected();
                    fragment.onFragmentShown();
                }
            }
        });
    }

    @Override
    public void refreshMarketInfo() {
        BaseFragment fragment = getSelectedFragment();
        if (fragment != null && fragment.getView() != null) {
            fragment.refreshMarketInfo();
        }
    }

    @Override
    public void reloadData() {
        BaseFragment fragment = getSelectedFragment();
        if (fragment != null && fragment.getView() != null) {
            fragment.reloadData();
        }
    }
}
