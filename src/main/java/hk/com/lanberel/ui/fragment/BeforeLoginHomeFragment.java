/*
 * Builds the pre-login home screen: a six-cell grid of image-and-title shortcuts, plus two buttons
 * that live in the activity's layout. Tapping a cell picks a web address for that cell from the
 * current web-service locale and starts SecWebViewActivity with it. The buttons instead ask the
 * hosting BeforeLoginMainActivity to switch pages. As on the post-login screen, onCreateView
 * inflates once and reuses the cached view, and onActivityCreated fills the grid and wires
 * listeners on it.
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

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentCallbacks;
import hk.com.lanberel.BLACKWApplication;
import hk.com.lanberel.blackw.trade.R;
import hk.com.lanberel.quote.AppLanguage;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.activity.BeforeLoginMainActivity;
import hk.com.lanberel.ui.activity.SecWebViewActivity;
import hk.com.lanberel.ui.adapter.ImageTitleAdapter;
import hk.com.lanberel.ui.adapter.ImageTitleItem;

import java.util.ArrayList;

public final class BeforeLoginHomeFragment extends ExtendedFragment
implements FragmentCallbacks.FragmentListener {

	/**
	 * Root view inflated on the first onCreateView and returned on every later call, so the grid
	 * and listeners set up on it persist.
	 */
	private View cachedView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The cached view is removed from whatever container last held it, since a view that still
		// has a parent cannot be added to another one.
		if (cachedView != null) {
			// Remove from previous parent.
			ViewGroup parent = (ViewGroup) cachedView.getParent();
			if (parent != null) {
				parent.removeView(cachedView);
			}
		} else {
			// Inflate.
			cachedView = inflater.inflate(R.layout.view_kimeng_home_before_login, container, false);
		}

		return cachedView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final Activity activity = this.getActivity() ;

		final ArrayList<ImageTitleItem> gridData = new ArrayList<ImageTitleItem>();

		GridView customGrid = (GridView) getView().findViewById(R.id.kimengHomeGridView);

		// Uses the before-login cell layout, unlike the post-login screen.
		ImageTitleAdapter adapter = new ImageTitleAdapter(activity,
				R.layout.cell_kimeng_custom_grid, gridData);
		
		
		
		// The order of these adds fixes each cell's click position: landingImage1 is position 0
		// and landingImage6 is position 5, matching the six switch cases below.
		gridData.add(new ImageTitleItem(BLACKWApplication.landingImage1,getString(R.string.kehomebeforelogin_title_1)));
		gridData.add(new ImageTitleItem(BLACKWApplication.landingImage2,getString(R.string.kehomebeforelogin_title_2)));
		gridData.add(new ImageTitleItem(BLACKWApplication.landingImage3,getString(R.string.kehomebeforelogin_title_3)));
		gridData.add(new ImageTitleItem(BLACKWApplication.landingImage4,getString(R.string.kehomebeforelogin_title_4)));
		gridData.add(new ImageTitleItem(BLACKWApplication.landingImage5,getString(R.string.kehomebeforelogin_title_5)));
		gridData.add(new ImageTitleItem(BLACKWApplication.landingImage6,getString(R.string.kehomebeforelogin_title_6)));


	
		customGrid.setAdapter(adapter);
		customGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The extras set the back-button and back-image-button flags to true and the
				// left-drawer flag to false for the web view screen.
				Intent intent = new Intent(getActivity(), SecWebViewActivity.class);
				intent.putExtra(ActionBarFragment.backButtonVisibleExtra, true);
				intent.putExtra(ActionBarFragment.backImageButtonVisibleExtra, true);

				intent.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);
				String url = "";

				// Each case reads the locale again and picks the En, ZhHk or ZhCn address for
				// "eng", "big5" or "gb". For example, position 1 with locale "big5" sends
				// webOpenAccountZhHk. A locale other than these three leaves url at its initial
				// value, and a position outside 0 to 5 adds no address extra, though the activity
				// is still started.
				switch(position){

				case 0:

					if(AppLanguage.getInstance().getWebserviceLocale().equals("eng")) {
						url = BLACKWApplication.webHomeEn;
					} else if (AppLanguage.getInstance().getWebserviceLocale().equals("big5")) {
						url = BLACKWApplication.webHomeZhHk;
					} else if (AppLanguage.getInstance().getWebserviceLocale().equals("gb")) {
						//zh-CN
						url = BLACKWApplication.webHomeZhCn;
					}
					// Every case stores its address under the same
					// SecWebViewActivity.contentUrlKey.
					intent.putExtra(SecWebViewActivity.contentUrlKey, url);

					break;
				case 1:

					if(AppLanguage.getInstance().getWebserviceLocale().equals("eng")) {
						url = BLACKWApplication.webOpenAccountEn;
					} else if (AppLanguage.getInstance().getWebserviceLocale().equals("big5")) {
						url = BLACKWApplication.webOpenAccountZhHk;
					} else if (AppLanguage.getInstance().getWebserviceLocale().equals("gb")) {
						url = BLACKWApplication.webOpenAccountZhCn;
					}
					intent.putExtra(SecWebViewActivity.contentUrlKey, url);

					break;
				case 2:

					if(AppLanguage.getInstance().getWebserviceLocale().equals("eng")) {
						url = BLACKWApplication.webPressReleasesEn;
					} else if (AppLanguage.getInstance().getWebserviceLocale().equals("big5")) {
						url = BLACKWApplication.webPressReleasesZhHk;
					} else if (AppLanguage.getInstance().getWebserviceLocale().equals("gb")) {
						url = BLACKWApplication.webPressReleasesZhCn;
					}
					intent.putExtra(SecWebViewActivity.contentUrlKey, url);

					break;
				case 3:

					if(AppLanguage.getInstance().getWebserviceLocale().equals("eng")) {
						url = BLACKWApplication.webContactEn;
					} else if (AppLanguage.getInstance().getWebserviceLocale().equals("big5")) {
						url = BLACKWApplication.webContactZhHk;
					} else if (AppLanguage.getInstance().getWebserviceLocale().equals("gb")) {
						url = BLACKWApplication.webContactZhCn;
					}
					intent.putExtra(SecWebViewActivity.contentUrlKey, url);

					break;
				case 4:

					if(AppLanguage.getInstance().getWebserviceLocale().equals("eng")) {
						url = BLACKWApplication.webStockOverviewEn;
					} else if (AppLanguage.getInstance().getWebserviceLocale().equals("big5")) {
						url = BLACKWApplication.webStockOverviewZhHk;
					} else if (AppLanguage.getInstance().getWebserviceLocale().equals("gb")) {
						url = BLACKWApplication.webStockOverviewZhCn;
					}
					intent.putExtra(SecWebViewActivity.contentUrlKey, url);

					break;
				case 5:

					if(AppLanguage.getInstance().getWebserviceLocale().equals("eng")) {
						url = BLACKWApplication.webRootEn;
					} else if (AppLanguage.getInstance().getWebserviceLocale().equals("big5")) {
						url = BLACKWApplication.webRootZhHk;
					} else if (AppLanguage.getInstance().getWebserviceLocale().equals("gb")) {
						url = BLACKWApplication.webRootZhCn;
					}
					intent.putExtra(SecWebViewActivity.contentUrlKey, url);

					break;
				}

				// Started through the host activity for every position, after the switch has added
				// its address extra.
				getActivity().startActivity(intent);
			}
		});

		// Looked up in the activity layout, not the fragment view; if the layout lacks either
		// button, that button is left unwired.
		Button loginButton = (Button)activity.findViewById(R.id.loginButton);
		Button settingButton = (Button)activity.findViewById(R.id.settingButton);
		if(loginButton != null){

			loginButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Requires the host to be a BeforeLoginMainActivity; any other host throws
					// ClassCastException on click.
					BeforeLoginMainActivity a = (BeforeLoginMainActivity)BeforeLoginHomeFragment.this.getActivity();
					a.goToPage(1);

				}
			});
		}
		if(settingButton != null){
			settingButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Same cast requirement as the login button; this button switches to page 2
					// instead of page 1.
					BeforeLoginMainActivity a = (BeforeLoginMainActivity)BeforeLoginHomeFragment.this.getActivity();
					a.goToPage(2);

				}
			});

		}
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
		getActivity();
	}

}
