/*
 * Hosts the market-info fragment and a second, randomly shaded fragment in one content area,
 * switching between them from a navigation drawer. onCreate installs the callback wrapper and the
 * global context before any fragment is added. The two fragments are kept in fields and found
 * again by tag after recreation. Navigation shows the chosen fragment and hides the other rather
 * than replacing it, so both keep their views once created.
 */
package hk.lanberel.ketradepro;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentCallbacks;
import hk.lanberel.ketradepro.marketinfo.util.AndroidUtils;

public class MainActivity extends Activity
        implements NavigationView.OnNavigationItemSelectedListener,
        FragmentCallbacks.FragmentListener {

    private FragmentCallbacks marketFragment;
    private RandomColorFragment randomFragment;

    private static final String MARKET_FRAGMENT_TAG = "market_fragment";
    private static final String RANDOM_FRAGMENT_TAG = "random_fragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.activity_main);

        // Runs on every onCreate and before the market fragment is committed, so a later
        // WrapperHolder.getWrapperInstance call returns this instance rather than the holder's
        // initial null.
        WrapperHolder.setWrapperInstance(new NoOpWrapper());
        // ColorPalette builds its singleton from this context at class initialization, so this
        // must run before that class is first touched.
        AndroidUtils.setGlobalContext(this);
        // After recreation the FragmentManager has already restored the fragments, so they are
        // looked up by tag; adding them again would stack duplicates in main_content.
        if (savedInstanceState != null) {
            marketFragment = (FragmentCallbacks) getFragmentManager().findFragmentByTag(MARKET_FRAGMENT_TAG);
            randomFragment = (RandomColorFragment) getFragmentManager().findFragmentByTag(RANDOM_FRAGMENT_TAG);
        }
        // Remembered before the field is filled, because the add transaction is committed only
        // after the drawer listener is wired.
        boolean addMarket = marketFragment == null;
        if (addMarket) {
            marketFragment = FragmentCallbacks.newInstance();
        }
        ((NavigationView) findViewById(AppResources.ViewIds.nav_view)).setNavigationItemSelectedListener(this);

        if (addMarket) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(AppResources.ViewIds.main_content, marketFragment, MARKET_FRAGMENT_TAG);
            transaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(AppResources.ViewIds.drawer_layout);
        // An open drawer takes the back press and closes; only a closed drawer lets the activity
        // handle it.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated; returning true still lets the options menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == AppResources.ViewIds.nav_market_info) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.show(marketFragment);
            // The random fragment exists only after its drawer item has been chosen once.
            if (randomFragment!=null) {
                transaction.hide(randomFragment);
            }
            transaction.commit();
        } else if (id == AppResources.ViewIds.nav_random_color) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            if (marketFragment!=null) {
                transaction.hide(marketFragment);
            }
            // Created lazily on first selection and added under its tag so onCreate can find it
            // after recreation; later selections just show it again.
            if (randomFragment==null) {
                randomFragment =  RandomColorFragment.newInstance();
                transaction.add(AppResources.ViewIds.main_content, randomFragment, RANDOM_FRAGMENT_TAG);
            }
            else {
                transaction.show(randomFragment);
            }
            transaction.commit();
        }

        // Reached for every item, including ids matched by neither branch, so the drawer always
        // closes and the item is reported as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(AppResources.ViewIds.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

}
