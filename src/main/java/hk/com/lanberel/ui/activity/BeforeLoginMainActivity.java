/*
 * Drawer-driven main screen that shows one page fragment at a time in a content frame and serves
 * as the base for the flow-specific screens. goToPage is the single path for page changes. It
 * builds a page on first visit through createFragment and caches it by index, then switches
 * between pages in one of two modes. By default every page stays added and is hidden or shown,
 * with notifications so pages know they left or came into view. With keepBackStack, each change
 * replaces the page and pushes a back stack entry. Subclasses hook in through onBeforePageChange
 * and onAfterPageChange. onKeyDown turns the back key into page history navigation and, at the
 * end, an exit dialog.
 */
package hk.com.lanberel.ui.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentCallbacks;
import hk.lanberel.ketradepro.marketinfo.tabbar.TabBarFragment;
import hk.com.lanberel.AppUtil;
import hk.com.lanberel.listener.BackButtonListener;
import hk.com.lanberel.net.TradeSessionManager;
import hk.com.lanberel.quote.AppLanguage;
import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.adapter.DrawerMenuAdapter;
import hk.com.lanberel.ui.fragment.LoginFragment;
import hk.com.lanberel.ui.fragment.SettingsFragment2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BeforeLoginMainActivity extends ExtendedActivity implements FragmentCallbacks.FragmentListener {

    /**
     * The page fragment now in the content frame. goToPage compares it by identity, and the back
     * stack listener resets it.
     */
    Fragment currentFragment = null;
    /**
     * -1 until the first page is shown; onBeforePageChange never records -1 in the history.
     */
    private int currentPage = -1;
    /**
     * Null until onCreate, whose null check runs the restored-fragment cleanup once per instance.
     */
    private HashMap<Integer, Fragment> fragmentCache = null;
    /**
     * False: pages stay added and are hidden or shown. True: every change replaces the page with a
     * back stack entry, and back shows the exit dialog only when at most one entry remains.
     */
    protected boolean keepBackStack = false;
    /**
     * When true, each page left is pushed onto pageHistory, and back at the task root returns to
     * it.
     */
    protected boolean allowBackHistory = true;
    /**
     * One-shot flag set by onKeyDown so that going back is not itself recorded; onBeforePageChange
     * clears it.
     */
    protected boolean skipHistoryRecord = false;

    /**
     * Stack of pages left, newest last. A page is added every time it is left, so duplicates are
     * allowed.
     */
    private ArrayList<Integer> pageHistory = new ArrayList<Integer>();

    private int lastPage = -1;

    @Override
    public int getLayoutResourceId() {
        return AppResources.LayoutIds.beforeLoginMain;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The app language is reloaded before super.onCreate, so the views built there use it.
        AppLanguage.getInstance().reloadCurrentAppLanguage();
        super.onCreate(savedInstanceState);
        System.gc();
        // Removes page fragments the system restored under tags page_0 to page_N-1 and clears the
        // back stack, so the new empty cache matches the screen and the page shown before (page 0 at first) is built fresh.
        if (fragmentCache == null) {
            try {
                FragmentTransaction fm = getFragmentManager().beginTransaction();
                final int c = getLeftDrawerListViewAdapter().getCount();
                for (int i = 0; i < c; i++) {
                    Fragment f = getFragmentManager().findFragmentByTag("page_" + i);
                    if (f != null) {
                        fm.remove(f);
                    }
                }
                fm.commit();
                FragmentManager mgr = getFragmentManager();
                int count = mgr.getBackStackEntryCount();
                for (int i = 0; i < count; i++) {
                    mgr.popBackStack();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            fragmentCache = new HashMap<Integer, Fragment>();
            // Rebuilt for a language picked in the settings: back on the page that was shown.
            goToPage(savedInstanceState == null ? 0 : savedInstanceState.getInt("page"));
        }
        // Only in back stack mode: after each push or pop, currentFragment is set to the fragment
        // now in the frame, and currentPage to the cache key holding that instance. If no key
        // holds it, currentPage keeps its old value.
        if (keepBackStack)
            getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    FragmentManager manager = getFragmentManager();
                    if (manager != null) {


                        Fragment currFrag = manager.findFragmentById(AppResources.IdRes.contentFrame);
                        currentFragment = currFrag;
                        Iterator it = fragmentCache.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry frag = (Map.Entry) it.next();
                            if (frag.getValue() == currFrag) {
                                currentPage = (Integer) frag.getKey();
                            }
                        }
                    }
                }
            });
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back by onCreate to reopen the same page after recreation.
        outState.putInt("page", currentPage);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    /**
     * Default pages: 0 login, 1 settings; any other index gives null. Subclasses override this,
     * keeping indexes in step with their drawer items.
     */
    protected Fragment createFragment(final int pageIndex) {
        ExtendedFragment fragment = null;
        if (pageIndex == 0) { //login
            fragment = new LoginFragment();
        } else if (pageIndex == 1) { //setting
            fragment = new SettingsFragment2();
        }

        return fragment;
    }

    public DrawerMenuAdapter getLeftDrawerListViewAdapter() {
        // The number of items also sets how many page_ tags onCreate removes.
        DrawerMenuAdapter drawerMenuAdapter = new DrawerMenuAdapter();
        drawerMenuAdapter.addItem(getString(AppResources.StringIds.leftDrawerLoginTitle), "left_drawer_login")
                .addItem(getString(AppResources.StringIds.leftDrawerSettingTitle), "left_drawer_setting");
        return drawerMenuAdapter;
    }


    protected void onBeforePageChange(int newIndex) {
        AppUtil.logMemoryUsage();
        new StringBuilder("----------beforeGoToPage ").append(currentPage).append(" ").append(newIndex);
        // The skip flag is checked first, so it is cleared even when history is off.
        if (skipHistoryRecord) {
            skipHistoryRecord = false;
        } else if (allowBackHistory) {
            if (currentPage != -1) {
                pageHistory.add(currentPage);
            }
        }

    }

    protected void onAfterPageChange(int newIndex) {
        AppUtil.logMemoryUsage();
        new StringBuilder("----------afterGoToPage ").append(currentPage).append(" ").append(newIndex);
    }


    /**
     * Going to the current index only reruns onAfterPageChange, with no history entry and no
     * commit. Otherwise the page is taken from the cache or created, history is recorded, and the
     * switch is committed in the active mode.
     */
    final public void goToPage(final int newIndex) {
        closeNavigationDrawer();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (currentPage == newIndex) {
            onAfterPageChange(newIndex);
        } else {
            Fragment fragment = fragmentCache.get((Integer) newIndex);
            boolean bShow = true;
            if (fragment == null) {
                fragment = createFragment(newIndex);

                // bShow is true for a cached page, and also for a new one whose instance is
                // already cached under another index. Example: pages 2 and 3 get the same
                // instance, so going to 3 after 2 shows it instead of adding it twice.
                bShow = fragmentCache.values().contains(fragment);
                fragmentCache.put(newIndex, fragment);
            }

            // Called while currentPage still holds the page being left, so that page is the one
            // pushed onto the history.
            onBeforePageChange(newIndex);

            // The same instance already in the frame (shared by two indexes) needs no transaction;
            // only onAfterPageChange runs, and currentPage is left unchanged.
            if (currentFragment == fragment) {
                onAfterPageChange(newIndex);
            } else {
                if (!keepBackStack) {
                    if (currentFragment != null) {
                        try {
                            ((ExtendedFragment) currentFragment).hideChildFragments(ft);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                        // The hide is committed in its own transaction before the hidden notice,
                        // and a fresh transaction is begun for the show or add.
                        ft.hide(currentFragment);
                        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
                        ft.commit();
                        ft = getFragmentManager().beginTransaction();
                        // A page that is not an ExtendedFragment is treated as a TabBarFragment;
                        // the failed cast is caught and the second cast is tried instead.
                        try {
                            new StringBuilder("pauseresume willHidden : ").append(currentFragment.getClass().toString());
                            ((ExtendedFragment) currentFragment).notifyAllChildWillHidden();
                        } catch (Throwable t) {
                            ((TabBarFragment) currentFragment).onFragmentHidden();
                        }
                    }
                    // An instance already added is shown and told it is appearing. A new one is
                    // added with the tag page_<index>, which lets onCreate find it after
                    // recreation.
                    if (bShow) {
                        ft.show(fragment);
                        try {
                            ((ExtendedFragment) fragment).showChildFragments(ft);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                        try {
                            new StringBuilder("pauseresume willAppear : ").append(fragment.getClass().toString());
                            ((ExtendedFragment) fragment).notifyAllChildWillAppear();
                        } catch (Throwable t) {
                            ((TabBarFragment) fragment).onFragmentShown();
                        }
                    } else {
                        new StringBuilder("pauseresume add : ").append(fragment.getClass().toString());
                        ft.add(AppResources.IdRes.contentFrame, fragment, "page_" + newIndex);
                    }
                }

                ft.setTransition(FragmentTransaction.TRANSIT_NONE);
                currentFragment = fragment;
                // Back stack mode replaces the frame's content and pushes an unnamed entry; a
                // later pop is picked up by the listener from onCreate.
                if (keepBackStack) {
                    ft.replace(AppResources.IdRes.contentFrame, fragment, "page_" + newIndex);
                    ft.addToBackStack("");
                }
                ft.commit();
                // Set after the commit, so onAfterPageChange and later calls see the new page.
                currentPage = newIndex;
                onAfterPageChange(newIndex);
            }
        }
    }


    @Override
    public final void initViews() {
    }


    @Override
    public final boolean handleMessage(int what, int arg1, Object obj) {
        return false;
    }


    /**
     * Back at the task root is handled in order: the current fragment's own handler, then the page
     * history, then the exit dialog. Any other key, or back when this is not the task root, goes
     * to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // The current fragment gets first chance at back. A null or non-BackButtonListener
            // fragment throws, and the catch moves on to the next step.
            if (keyCode == KeyEvent.KEYCODE_BACK && isTaskRoot() && ((BackButtonListener) currentFragment).onBackButtonPressed()) {
                return true;
            }
        } catch (Throwable t) {
        }
        try {
            if (keyCode == KeyEvent.KEYCODE_BACK && isTaskRoot()) {
                // Example: pages 0, 2, 5 visited leave history [0, 2]. Back goes to 2 with the
                // skip flag set, leaving [0]. Back again goes to 0, leaving []. A third back
                // reaches the exit dialog.
                if (allowBackHistory && pageHistory.size() > 0) {
                    skipHistoryRecord = true;
                    final int p = pageHistory.remove(pageHistory.size() - 1);
                    goToPage(p);
                    return true;
                }

            }
        } catch (Throwable t) {
        }

        boolean blnReturn = false;
        if (keepBackStack) {
            if ((keyCode == KeyEvent.KEYCODE_BACK && isTaskRoot())) {
                // With one back stack entry or none, the exit dialog is shown; with more, the key
                // goes to the superclass.
                if (getFragmentManager().getBackStackEntryCount() <= 1) {

                    new AlertDialog.Builder(this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setMessage(AppResources.StringIds.exitConfirmMessage)
                            .setPositiveButton(AppResources.StringIds.exitConfirmButton, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirming ends the trade session and finishes this
                                    // activity; cancelling only closes the dialog.
                                    TradeSessionManager.getInstance().endSession();
                                    BeforeLoginMainActivity.this.finish();

                                }

                            })
                            .setNegativeButton(AppResources.StringIds.cancelButton, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                    blnReturn = true;
                } else
                    blnReturn = super.onKeyDown(keyCode, event);
            } else {
                blnReturn = super.onKeyDown(keyCode, event);
            }
        } else {
            // In the default mode, every back at the task root not handled above opens the exit
            // dialog.
            if ((keyCode == KeyEvent.KEYCODE_BACK && isTaskRoot())) {
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage(AppResources.StringIds.exitConfirmMessage)
                        .setPositiveButton(AppResources.StringIds.exitConfirmButton, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                TradeSessionManager.getInstance().endSession();
                                BeforeLoginMainActivity.this.finish();

                            }

                        })
                        .setNegativeButton(AppResources.StringIds.cancelButton, null)
                        .show();
                blnReturn = true;
            } else {
                blnReturn = super.onKeyDown(keyCode, event);
            }
        }

        return blnReturn;

    }
}
