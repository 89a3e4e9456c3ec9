/*
 * Builds the post-login home screen: a nine-cell grid of image-and-title shortcuts, plus login and
 * setting buttons, each of which asks the hosting BeforeLoginMainActivity to switch pages.
 * onCreateView inflates the layout once and returns the same cached view on later calls.
 * onActivityCreated then fills the grid and wires the click handlers on that view. A grid cell's
 * page number is its position plus one, while the two buttons use fixed page numbers.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentCallbacks;
import hk.com.lanberel.BLACKWApplication;
import hk.com.lanberel.blackw.trade.R;
import hk.com.lanberel.quote.DeviceInfo;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.activity.BeforeLoginMainActivity;
import hk.com.lanberel.ui.activity.SecWebViewActivity;
import hk.com.lanberel.ui.adapter.ImageTitleAdapter;
import hk.com.lanberel.ui.adapter.ImageTitleItem;

import java.util.ArrayList;

public final class AfterLoginHomeFragment extends ExtendedFragment
implements FragmentCallbacks.FragmentListener {


	/**
	 * Root view inflated on the first onCreateView, so each later call returns the same widgets
	 * instead of inflating again.
	 */
	private View cachedView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// A view can have only one parent, so the cached view is detached from the container it
		// was last added to before it is returned; adding it again while still attached throws an
		// IllegalStateException.
		if (cachedView != null) {
			// Remove from previous parent.
			ViewGroup parent = (ViewGroup) cachedView.getParent();
			if (parent != null) {
				parent.removeView(cachedView);
			}
		} else {
			// Inflate.
			cachedView = inflater.inflate(R.layout.view_kimeng_home_after_login, container, false);
		}

		return cachedView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final Activity activity = this.getActivity() ;

		final ArrayList<ImageTitleItem> gridData = new ArrayList<ImageTitleItem>();

		// Looked up in the fragment's own view, which exists by now because onCreateView has
		// already returned it.
		GridView customGrid = (GridView) getView().findViewById(R.id.kimengHomeGridView);

		ImageTitleAdapter adapter = new ImageTitleAdapter(activity,
				R.layout.cell_kimeng_custom_grid_after_login, gridData);


		// The order of these adds fixes each cell's click position: watchlist is position 0 and
		// settings, the ninth cell, is position 8.
		gridData.add(new ImageTitleItem(BLACKWApplication.landing2Image2, getString(R.string.leftdrawer_watchlist_title_text)));
		gridData.add(new ImageTitleItem(BLACKWApplication.landing2Image3, getString(R.string.leftdrawer_bs_title_text)));
		gridData.add(new ImageTitleItem(BLACKWApplication.landing2Image4, getString(R.string.leftdrawer_quote_title_text)));
		gridData.add(new ImageTitleItem(BLACKWApplication.landing2Image5, getString(R.string.leftdrawer_accountprofolio_title_text)));
		gridData.add(new ImageTitleItem(BLACKWApplication.landing2Image6, getString(R.string.leftdrawer_orderjournal_title_text)));
		gridData.add(new ImageTitleItem(BLACKWApplication.landing2Image7, getString(R.string.leftdrawer_pendingorder_title_text)));
		gridData.add(new ImageTitleItem(BLACKWApplication.landing2Image8, getString(R.string.leftdrawer_ipoapplist_title_text)));
		gridData.add(new ImageTitleItem(BLACKWApplication.landing2Image9, getString(R.string.leftdrawer_cashinout_title_text)));
		gridData.add(new ImageTitleItem(BLACKWApplication.landing2Image10, getString(R.string.leftdrawer_setting_title_text)));


		customGrid.setAdapter(adapter);
		customGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(getActivity(), SecWebViewActivity.class);
				intent.putExtra(ActionBarFragment.backButtonVisibleExtra, true);
				intent.putExtra(ActionBarFragment.backImageButtonVisibleExtra, true);

				intent.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);
				BeforeLoginMainActivity a = (BeforeLoginMainActivity)AfterLoginHomeFragment.this.getActivity();
				// The page number is the cell position plus one, so the watchlist cell opens page
				// 1 and the settings cell opens page 9; the cast requires the host to be a
				// BeforeLoginMainActivity, or the click throws ClassCastException.
				a.goToPage(position+1);

			}
		});

		// Both buttons are searched for in the whole activity layout rather than in the fragment's
		// view, and each is wired only if that layout contains it.
		Button loginButton = (Button)activity.findViewById(R.id.loginButton);
		Button settingButton = (Button)activity.findViewById(R.id.settingButton);
		if(loginButton != null){

			loginButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					BeforeLoginMainActivity a = (BeforeLoginMainActivity)AfterLoginHomeFragment.this.getActivity();
					// Same page 1 that the watchlist cell reaches through position 0 plus one.
					a.goToPage(1);

				}
			});
		}
		if(settingButton != null){
			settingButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					BeforeLoginMainActivity a = (BeforeLoginMainActivity)AfterLoginHomeFragment.this.getActivity();
					// Same page 2 that the second grid cell reaches through position 1 plus one.
					a.goToPage(2);

				}
			});

		}

		TextView versionTextView = (TextView)getView().findViewById(R.id.versionNumberTextView);
		// Shows the label returned by DeviceInfo in the version text view.
		versionTextView.setText(DeviceInfo.getAppLabel());
	}


	@Override
	public void onStart() {
		super.onStart();
		Bundle args = getArguments();
		
	}

	@Override
	public void notifyAllChildWillAppear() {

	}

	@Override
	public void notifyAllChildWillHidden() {

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void initViews() {



	}

}
