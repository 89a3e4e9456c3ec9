/*
 * Shows the left drawer used before login. Both its list adapter and its navigation come from
 * BeforeLoginMainActivity: selecting row n calls goToPage(n) on that activity. The activity
 * therefore owns the entries and what each index means, and it must be the host because
 * getActivity() is cast to it.
 */
package hk.com.lanberel.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentCallbacks;
import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.activity.BeforeLoginMainActivity;

public class LeftDrawerBeforeLoginFragment extends ExtendedFragment implements FragmentCallbacks.FragmentListener{

    public LeftDrawerBeforeLoginFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.left_drawer_before_login_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ListView drawerList = (ListView) getView().findViewById(AppResources.IdRes.left_drawer_before_login_list_view);
        // The adapter is taken from the activity rather than built here, so the menu contents
        // change without touching this fragment.
        drawerList.setAdapter(((BeforeLoginMainActivity) getActivity()).getLeftDrawerListViewAdapter());
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int itemIndex, long arg3) {
                ((BeforeLoginMainActivity) getActivity()).goToPage(itemIndex);
            }
        });
    }

    @Override
	public void onStart() {
		super.onStart();
		getArguments();
	}
    
    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public final void initViews() {

	}

	@Override
	public final void notifyAllChildWillAppear() {
		
	}

	@Override
	public final void notifyAllChildWillHidden() {
		
	}
}
