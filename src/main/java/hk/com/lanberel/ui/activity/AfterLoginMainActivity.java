/*
 * Logged-in main screen that swaps one of seven pages into a content frame, keeping each page
 * built once in a cache keyed by page index. showPage is the only way pages change: it closes the
 * drawer, sets the action bar and footer for the page, builds or reuses the fragment, tells the
 * page being left that it is hidden, and commits a replace. The current index is saved with the
 * instance state, so a recreated activity returns to the same page.
 */
package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentCallbacks;
import hk.com.lanberel.quote.AppLanguage;
import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.fragment.ActionBarFragment;
import hk.com.lanberel.ui.fragment.DerivativeSelectFragment;
import hk.com.lanberel.ui.fragment.OrderHistoryFragment;
import hk.com.lanberel.ui.fragment.PortfolioFragment;
import hk.com.lanberel.ui.fragment.PortfolioFragment2;
import hk.com.lanberel.ui.fragment.SettingsFragment2;
import hk.com.lanberel.ui.fragment.WatchListFragment;

import java.util.HashMap;

public class AfterLoginMainActivity extends ExtendedActivity implements FragmentCallbacks.FragmentListener {

    /**
     * Page opened on a fresh start: index 4, the PortfolioFragment2 page.
     */
    static private int defaultPage = 4;
    /**
     * -1 means no page is shown yet, so the first showPage call always differs from it and
     * commits.
     */
    private int currentPage = -1;
    /**
     * Created in onCreate before the first showPage; it holds one fragment per index for the life
     * of this activity instance.
     */
    private HashMap<Integer, Fragment> fragmentCache = null;

    @Override
    public int getLayoutResourceId() {
        return AppResources.LayoutIds.afterLoginMain;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentCache = new HashMap<Integer, Fragment>();
        // Rebuilt for a language picked in the settings: back on the page that was shown.
        showPage(savedInstanceState == null ? defaultPage : savedInstanceState.getInt("page"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // If no page was ever shown, -1 is saved, and onCreate passes that -1 to showPage on
        // restore.
        outState.putInt("page", currentPage);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the options menu display, but nothing is added to it.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Indexes 0 to 6 replace the content frame; index 0 is the product list, whose products open
     * QuotePriceActivity with their quote. Choosing the page that is already current does
     * nothing.
     */
    public final void showPage(int pageIndex) {
        // The drawer is closed even when the requested page is already current.
        closeNavigationDrawer();


        {
            // The transaction is begun on every call but only committed when the page actually
            // changes.
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (currentPage != pageIndex) {
                Fragment fragment = fragmentCache.get(pageIndex);

                // Only the product list (index 0) shows the right drawer and hides the footer;
                // every other index does the reverse.
                if (pageIndex == 0 ) {
                    getActionBarFragment().setRightDrawerVisible(true);
                    getFooterBarFragment().setVisible(false);
                }
                else {
                    getActionBarFragment().setRightDrawerVisible(false);
                    getFooterBarFragment().setVisible(true);
                }

                // On a cache miss the page is built for its index. On a hit, pages 2 and 3 have
                // their order filter set again, because both are OrderHistoryFragment instances
                // that differ only by filter and header.
                if(fragment == null) {
                    if (pageIndex == 0) {
                        fragment = new DerivativeSelectFragment();
                    } else if (pageIndex == 1) {
                        fragment = new WatchListFragment();
                    } else if (pageIndex == 2) {
                        fragment = new OrderHistoryFragment();
                        ((OrderHistoryFragment) fragment).setFilter(OrderHistoryFragment.MODE_INTERACTIVE);
                        AppLanguage.getInstance();
                        ((OrderHistoryFragment) fragment).setHeaderText(AppLanguage.getStringById(AppResources.StringIds.pendingOrderHeader));
                    } else if (pageIndex == 3) {
                        fragment = new OrderHistoryFragment();
                        ((OrderHistoryFragment) fragment).setFilter(OrderHistoryFragment.MODE_READ_ONLY);
                        AppLanguage.getInstance();
                        ((OrderHistoryFragment) fragment).setHeaderText(AppLanguage.getStringById(AppResources.StringIds.orderJournalHeader));
                    } else if (pageIndex == 4) {
                        fragment = new PortfolioFragment2();
                    } else if (pageIndex == 5) {
                        fragment = new PortfolioFragment();
                    } else if (pageIndex == 6) {
                        fragment = new SettingsFragment2();
                    }
                    fragmentCache.put(pageIndex, fragment);
                }
                else if(pageIndex == 2) {
                    ((OrderHistoryFragment)fragment).setFilter(OrderHistoryFragment.MODE_INTERACTIVE);
                }
                else if(pageIndex == 3) {
                    ((OrderHistoryFragment)fragment).setFilter(OrderHistoryFragment.MODE_READ_ONLY);
                }
                // A replaced page is already removed when it pauses, so ExtendedFragment.onPause
                // does not tell it it is hidden (its timers and callbacks would run on): tell it here.
                Fragment shownFragment = fragmentCache.get(currentPage);
                // The identity check keeps a page from being told it is hidden when it is the one
                // being shown again.
                if (shownFragment instanceof ExtendedFragment && shownFragment != fragment) {
                    ((ExtendedFragment) shownFragment).notifyAllChildWillHidden();
                }
                // replace takes the old page out of the frame, but the instance stays in
                // fragmentCache and is reused on the next visit.
                ft.replace(AppResources.IdRes.contentFrame, fragment);
                ft.commit();

                // Recorded only after the commit, so the next call compares against the page
                // actually shown.
                currentPage = pageIndex;
            }
        }
    }

    @Override
    public final void initViews() {
    }


    @Override
    public final boolean handleMessage(int what, int arg1, Object obj) {
        // No messages are handled here; false is always returned.
        return false;
    }
}
