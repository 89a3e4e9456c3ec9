/*
 * Pre-login main screen for this flow, with three drawer pages: home, login and settings. Page
 * building, caching and history come from BeforeLoginMainActivity.goToPage. This class supplies
 * the layout, the drawer items, the fragment for each index and the footer state after each
 * change.
 */
package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.os.Bundle;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentCallbacks;
import hk.com.lanberel.BLACKWApplication;
import hk.com.lanberel.blackw.trade.R;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.adapter.DrawerMenuAdapter;
import hk.com.lanberel.ui.fragment.BeforeLoginHomeFragment;
import hk.com.lanberel.ui.fragment.SettingsFragment;
import hk.com.lanberel.ui.fragment.TermsFragment;

public class BLACKWBeforeLoginMainActivity extends BeforeLoginMainActivity implements FragmentCallbacks.FragmentListener {


    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_kimeng_before_login_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    final protected void onBeforePageChange(int newIndex) {
        super.onBeforePageChange(newIndex);
    }

    @Override
    final protected void onAfterPageChange(int newIndex) {
        super.onAfterPageChange(newIndex);
        // Only home shows the footer, with the lanberel disclaimer text and URL; login and
        // settings hide it.
        if (newIndex == 0) { //Home
            setFooterVisible(true);
            getFooterBarFragment().setText(R.string.disclaimer_providedby_lanberel);
            getFooterBarFragment().setDisclaimerURL(
                    BLACKWApplication.getDisclaimerUrl());
        } else if (newIndex == 1) { //Login
            setFooterVisible(false);
        } else if (newIndex == 2) { //Setting
            setFooterVisible(false);
        }
    }

    @Override
    public DrawerMenuAdapter getLeftDrawerListViewAdapter() {
        // Item order must match the indexes in createFragment: 0 home, 1 login, 2 settings.
        DrawerMenuAdapter drawerMenuAdapter = new DrawerMenuAdapter((byte) 0);
        drawerMenuAdapter.addItem(getString(R.string.leftdrawer_home_title_text), R.drawable.leftdrawer_home)
                .addItem(getString(R.string.leftdrawer_login_title_text), R.drawable.leftdrawer_login)
                .addItem(getString(R.string.leftdrawer_setting_title_text), R.drawable.leftdrawer_setting);
        return drawerMenuAdapter;
    }

    @Override
    final protected Fragment createFragment(final int pageIndex) {
        ExtendedFragment fragment = null;
        if (pageIndex == 0) { //home
            fragment = new BeforeLoginHomeFragment();
        } else if (pageIndex == 1) { //login
            // The login page is a TermsFragment given two activity class names as strings: the
            // disclaimer screen and the logged-in main screen.
            fragment = new TermsFragment("hk.com.lanberel.ui.activity.SecDisclaimerActivity", "hk.com.lanberel.ui.activity.BLACKWAfterLoginMainActivity");
        } else if (pageIndex == 2) { //setting
            fragment = new SettingsFragment();
        }
        return fragment;
    }


}
