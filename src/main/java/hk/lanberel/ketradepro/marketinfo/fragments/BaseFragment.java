package hk.lanberel.ketradepro.marketinfo.fragments;

import hk.lanberel.ketradepro.marketinfo.retrofitspice.BaseSpiceFragment;
import hk.lanberel.ketradepro.marketinfo.tabbar.TabBarItem;

/**
 * A market-info page. A tab host gives it its tab and tells it when its tab is selected, shown or
 * hidden; onResume2 and onPause2 follow the page becoming visible and resumed, or not.
 */
public class BaseFragment extends BaseSpiceFragment {

    private TabBarItem tabBarItem;

    public TabBarItem getTabBarItem() {
        return tabBarItem;
    }

    public void setTabBarItem(TabBarItem tabBarItem) {
        this.tabBarItem = tabBarItem;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            onResume2();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden()) {
            onPause2();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isResumed()) {
            if (hidden) {
                onPause2();
            } else {
                onResume2();
            }
        }
    }

    /** The page is resumed and visible. */
    public void onResume2() {
    }

    /** The page is paused or hidden. */
    public void onPause2() {
    }

    /** Its tab was selected in the host's tab bar. */
    public void onTabSelected() {
    }

    /** The host shows this page. */
    public void onFragmentShown() {
        onShown();
    }

    /** The host hides this page. */
    public void onFragmentHidden() {
        onHidden();
    }

    public void onShown() {
    }

    public void onHidden() {
    }
}
