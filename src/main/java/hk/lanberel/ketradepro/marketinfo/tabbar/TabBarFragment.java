package hk.lanberel.ketradepro.marketinfo.tabbar;

import android.app.Fragment;

/** A page of a tab host; told when its host shows or hides it. */
public class TabBarFragment extends Fragment {

    public void onFragmentShown() {
    }

    public void onFragmentHidden() {
    }
}
