/*
 * Drawer menu shown after login. It inflates its own layout, then labels the mode-setting button
 * and shows or hides it, wires the logout row, and writes the account title together with the
 * client name. It extends LeftDrawerBeforeLoginFragment, whose onActivityCreated runs first.
 */
package hk.com.lanberel.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.net.TradeSessionManager;
import hk.com.lanberel.quote.AppLanguage;

public class SecLeftDrawerAfterLoginFragment extends LeftDrawerBeforeLoginFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutIds.fragment_sec_left_drawer_after_login, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The logout row is used without a null check, so the layout must contain it.
        RelativeLayout logoutButton = (RelativeLayout)this.getView().findViewById(AppResources.IdRes.logout_button);

        // Failures while finding or labeling the setting button are printed and skipped, so the
        // logout and name setup below still run.
        try {
            Button settingButton = (Button) getView().findViewById(AppResources.IdRes.setting_button);
            // The label follows the current mode in the user setting: the securities title when
            // securities mode is on, otherwise the default title.
            if(TradeSessionManager.getInstance().getUserSetting().isSecuritiesMode()) {
                settingButton.setText(getResources().getString(AppResources.StringIds.mode_switch_title_securities));
            } else {
                settingButton.setText(getResources().getString(AppResources.StringIds.mode_switch_title_default));
            }

            if (settingButton != null) {
                // Visibility follows the application-wide showModeSwitch flag.
                if (ExtendedApplication.getInstance().showModeSwitch) {
                    settingButton.setVisibility(ViewGroup.VISIBLE);
                    settingButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            ExtendedApplication.getInstance();
                            getActivity();
                        }
                    });
                } else {
                    settingButton.setVisibility(ViewGroup.GONE);
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        // Logout passes a null string to the application's logout method.
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ExtendedApplication.getInstance().logout((String) null);
            }
        });

        TextView nameText = (TextView)this.getView().findViewById(AppResources.IdRes.account_name_text);
        if (nameText != null) {
            // With a client name such as "Chan", the text is the title, a dash and the name; with
            // no name, only the title is shown.
            final String nameString = TradeSessionManager.getInstance().getClientAccName();
            final String tempNameString = (nameString == null ? AppLanguage.getInstance().getStringById(AppResources.StringIds.client_account_title):
                String.format("%s - %s", AppLanguage.getInstance().getStringById(AppResources.StringIds.client_account_title), nameString));
            nameText.setText(tempNameString);
        }
    }
}
