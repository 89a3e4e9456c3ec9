/*
 * Builds the left navigation drawer shown after login. It holds a fixed menu of seven entries, a
 * logout row, and a label showing the client account name. Tapping entry n calls
 * AfterLoginMainActivity.showPage(n), so the activity's page order must match the order in which
 * the items are added here. initViews applies the theme to the logout row and its icon through
 * ThemeManager.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentCallbacks;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.net.TradeSessionManager;
import hk.com.lanberel.quote.AppLanguage;
import hk.com.lanberel.quote.ThemeManager;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.activity.AfterLoginMainActivity;
import hk.com.lanberel.ui.adapter.DrawerMenuAdapter;

public class LeftDrawerAfterLoginFragment extends ExtendedFragment implements FragmentCallbacks.FragmentListener
{

    public LeftDrawerAfterLoginFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.left_drawer_after_login_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        final Activity activity = getActivity();
        ListView drawerList = (ListView) getView().findViewById(AppResources.IdRes.left_drawer_after_login_list_view);
        DrawerMenuAdapter adapter = new DrawerMenuAdapter();

        // Each item pairs a localized label with a key string. Its place in this chain is the
        // index passed to showPage, so inserting or reordering an item shifts every page after it.
        adapter.addItem(activity.getString(AppResources.StringIds.left_drawer_product), "left_drawer_product")
               .addItem(activity.getString(AppResources.StringIds.left_drawer_watchlist), "left_drawer_watchlist")
               .addItem(activity.getString(AppResources.StringIds.left_drawer_order_outstanding), "left_drawer_order_outstanding")
               .addItem(activity.getString(AppResources.StringIds.left_drawer_order_journal), "left_drawer_order_journal")
               .addItem(activity.getString(AppResources.StringIds.left_drawer_summary), "left_drawer_summary")
               .addItem(activity.getString(AppResources.StringIds.left_drawer_profolio), "left_drawer_profolio")
               .addItem(activity.getString(AppResources.StringIds.left_drawer_setting), "left_drawer_setting");
        
        // The host must be an AfterLoginMainActivity, because getActivity() is cast to it on each
        // tap.
        drawerList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int itemIndex, long arg3)
            {
                ((AfterLoginMainActivity) getActivity()).showPage(itemIndex);
            }
        });

        RelativeLayout logoutLayout = (RelativeLayout) getView().findViewById(AppResources.IdRes.logout_layout);
        logoutLayout.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View arg0)
            {
                // Closes the trade and price sessions, then starts the before-login screen in a new
                // task and clears the current one, so Back cannot return to logged-in screens.
                ExtendedApplication.getInstance().logout(null);
            }
        });

        drawerList.setAdapter(adapter);
        TextView textView = (TextView) getView().findViewById(AppResources.IdRes.client_id_text_view);
        String labelText = "";
        // The label reads "<client account label> - <name>" when the session has an account name,
        // and the label alone otherwise. For example, label L and name N give "L - N".
        if (TradeSessionManager.getInstance().getClientAccName() != null)
            labelText = String.format("%s - %s", AppLanguage.getInstance().getStringById(AppResources.StringIds.client_account), TradeSessionManager.getInstance().getClientAccName());
        else
            labelText = AppLanguage.getInstance().getStringById(AppResources.StringIds.client_account);

        textView.setText(labelText);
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

	/**
	 * Looks views up through the activity, so it must run once this fragment's layout is in the
	 * activity hierarchy. Neither view is null-checked. The logout icon is chosen by ThemeManager
	 * from the key "left_drawer_logout".
	 */
	@Override
	public final void initViews()
    {
	    Activity activity = getActivity();
        RelativeLayout logoutLayout = (RelativeLayout) activity.findViewById(AppResources.IdRes.logout_layout);
        ThemeManager.applyBorderStyle(logoutLayout, false, false, ThemeManager.getInstance().getMainColor());

        ImageButton logoutImgButton = (ImageButton) activity.findViewById(AppResources.IdRes.logout_image_button);
        logoutImgButton.setImageResource(ThemeManager.getInstance().getThemedDrawableId("left_drawer_logout"));
    }

	/**
	 * Nothing is registered on appear, so both notifications are empty.
	 */
	@Override
	public final void notifyAllChildWillAppear() {
		
	}

	@Override
	public final void notifyAllChildWillHidden() {
		
	}
}
