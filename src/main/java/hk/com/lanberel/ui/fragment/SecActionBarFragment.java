/*
 * Action bar fragment whose view is the sec_action_bar layout, inflated without attaching it to
 * the container; all other behaviour comes from ActionBarFragment.
 */
package hk.com.lanberel.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hk.com.lanberel.res.AppResources;

public class SecActionBarFragment extends ActionBarFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.sec_action_bar, container, false);
    }
}
