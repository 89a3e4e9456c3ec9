/*
 * Drawer variant shown before login; it only swaps in its own layout and inherits all other
 * behaviour from LeftDrawerBeforeLoginFragment.
 */
package hk.com.lanberel.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hk.com.lanberel.res.AppResources;

public class SecLeftDrawerBeforeLoginFragment extends LeftDrawerBeforeLoginFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutIds.fragment_sec_left_drawer_before_login, container, false);
        return view;
    }
}
