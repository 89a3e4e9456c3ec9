/*
 * Each instance creates its manager at construction, so requests from this activity and its
 * subclasses go through one queue tied to its started lifetime.
 */
package hk.lanberel.ketradepro.marketinfo.retrofitspice;

import hk.lanberel.ketradepro.marketinfo.activities.NavigationBarActivity;
import hk.lanberel.ketradepro.marketinfo.network.MarketInfoService;

/**
 * An activity with a toolbar and its own spice manager on MarketInfoService, running from onStart
 * to onStop.
 */
public class BaseSpiceActivity extends NavigationBarActivity {

    private final BaseSpiceManager spiceManager = new BaseSpiceManager(MarketInfoService.class);

    public BaseSpiceManager getSpiceManager() {
        return spiceManager;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The isStarted checks keep repeated lifecycle calls from starting or stopping the manager
        // twice.
        if (!spiceManager.isStarted()) {
            spiceManager.start(this);
        }
    }

    @Override
    protected void onStop() {
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onStop();
    }

    /**
     * This and reloadData are empty hooks for subclasses to request or redraw their data.
     */
    public void refreshMarketInfo() {
    }

    public void reloadData() {
    }
}
