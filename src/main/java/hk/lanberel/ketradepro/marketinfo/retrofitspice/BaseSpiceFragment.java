package hk.lanberel.ketradepro.marketinfo.retrofitspice;

import android.app.Fragment;

import hk.lanberel.ketradepro.marketinfo.network.MarketInfoService;

/**
 * A fragment with its own spice manager on MarketInfoService, running from onStart to onStop.
 * Requests executed while it is stopped wait in its queue.
 */
public class BaseSpiceFragment extends Fragment {

    private final BaseSpiceManager spiceManager = new BaseSpiceManager(MarketInfoService.class);

    public BaseSpiceManager getSpiceManager() {
        return spiceManager;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!spiceManager.isStarted()) {
            spiceManager.start(getActivity());
        }
    }

    @Override
    public void onStop() {
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onStop();
    }

    /** Asks the server for the data again. */
    public void refreshMarketInfo() {
    }

    /** Shows the data already held. */
    public void reloadData() {
    }
}
