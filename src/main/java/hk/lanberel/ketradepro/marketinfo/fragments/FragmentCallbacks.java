package hk.lanberel.ketradepro.marketinfo.fragments;

import hk.lanberel.ketradepro.marketinfo.tabbar.TabBarFragment;

/** The market-info tab host. */
public class FragmentCallbacks extends TabBarFragment {

    /** Marker for the screens that host market-info fragments. */
    public interface FragmentListener {
    }
}
