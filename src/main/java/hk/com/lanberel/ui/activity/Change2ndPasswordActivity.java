/*
 * Lets the user set a new second password. The submit button reads two inputs, checks them locally
 * and, if they pass, shows progress and sends a change request through RequestMessageBuilder. The
 * reply comes back through onResponse2. The activity receives it only while resumed, because
 * onResume registers it as the TradeSessionManager callback and UI context and onPause clears
 * both. A status of 0 resets the client auth state and closes the screen after a 3-second delay.
 * Any other status leaves the screen open.
 */
package hk.com.lanberel.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentCallbacks;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.net.RequestMessageBuilder;
import hk.com.lanberel.net.RequestPacket;
import hk.com.lanberel.net.ResponseListener;
import hk.com.lanberel.net.TradeSessionManager;
import hk.com.lanberel.quote.ThemeManager;
import hk.com.lanberel.quote.UiUtils;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.response;

public class Change2ndPasswordActivity extends ExtendedActivity implements FragmentCallbacks.FragmentListener, ResponseListener {
	
	/**
	 * Intent extra key built from the package name, so it is the same string as the key of the
	 * same name in DisclaimerActivity.
	 */
	public static String bottomButtonHiddenKey = ExtendedApplication.getAppContext().getPackageName() + ".BOTTOM_BUTTON_HIDDEN";
	private static boolean bottomButtonHidden = false;
	
	@Override
	public int getLayoutResourceId() {
		return AppResources.LayoutIds.change2ndPassword;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		findViewById(AppResources.IdRes.headerTitle);
		Button rightButton = (Button) findViewById(AppResources.IdRes.submitButton);
		findViewById(AppResources.IdRes.newPasswordInput);
		findViewById(AppResources.IdRes.confirmPasswordInput);
		// The checks run in a fixed order and only the first failing rule shows its dialog: an
		// empty field, then fewer than 8 characters, then more than 16, then a mismatch. For
		// example, "abc" with "abcdefgh" gives the too-short message, not the mismatch message.
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					ExtendedActivity activity = Change2ndPasswordActivity.this;
					// Spaces at either end are trimmed before every check, so "  abcdefgh  "
					// counts as 8 characters and is sent without the spaces.
					String newPass = ((EditText) activity.findViewById(AppResources.IdRes.newPasswordInput)).getText().toString().trim();
					String confirmPass = ((EditText) activity.findViewById(AppResources.IdRes.confirmPasswordInput)).getText().toString().trim();
					if (newPass.isEmpty() || confirmPass.isEmpty()) {
						UiUtils.getInstance().showMessageDialogById(activity, AppResources.StringIds.emptyFieldsMessage);
					} else if (newPass.length() < 8 || confirmPass.length() < 8) {
						UiUtils.getInstance().showMessageDialogById(activity, AppResources.StringIds.secondPasswordTooShort);
					} else if (newPass.length() > 16 || confirmPass.length() > 16) {
						UiUtils.getInstance().showMessageDialogById(activity, AppResources.StringIds.secondPasswordTooLong);
					}
					else {
						if (!newPass.equals(confirmPass)) {
							UiUtils.getInstance().showMessageDialogById(activity, AppResources.StringIds.secondPasswordMismatch);
						} else {
							Change2ndPasswordActivity.this.showProgress();
							// Only the new value is sent. The confirm value is used only for the
							// local equality check.
							RequestMessageBuilder.getInstance().requestChangeSecondPassword(newPass);
						}
					}
					
				} catch (Exception ex) {
					// An exception from the view lookups or the request is printed and swallowed,
					// so the tap has no visible effect.
					ex.printStackTrace();
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// This activity is the session callback and UI context only between onResume and onPause.
		TradeSessionManager.getInstance().setCallback(this);
		TradeSessionManager.getInstance().setUIContext(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		TradeSessionManager.getInstance().setCallback(null);
		TradeSessionManager.getInstance().setUIContext(null);
	}
	
	@Override
	public final void onConnectionLost() {
	}
	
	@Override
	public final void onResponse2(RequestPacket requestPacket, XMLApiResponseMessage xmlResponse, int messageType) {
		try {
			// Every reply is cast to response and its status parsed as a decimal integer. A
			// different type, a null status or non-numeric text throws, is caught below, and
			// leaves the screen open.
			response resp = (response) xmlResponse;
			int status = Integer.parseInt(resp.status);
			if (status == 0) {
				// After 3000 ms, resetOnPasswordChanged runs only if a client auth response
				// exists, but finish runs either way.
				ExtendedApplication.getInstance().postOnMainThread(3000L, new Runnable() {
					@Override
					public final void run() {
						if (TradeSessionManager.getInstance().getClientAuthResponse()!=null)
							TradeSessionManager.getInstance().getClientAuthResponse().resetOnPasswordChanged();
						finish();
					}
				});
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public void initViews() {
		// Gives the header the border style with (false, false) and gives the button and both
		// inputs (true, true). The -1 is passed unchanged to ThemeManager.
		TextView headTV = (TextView) findViewById(AppResources.IdRes.headerTitle);
		Button rightButton = (Button) findViewById(AppResources.IdRes.submitButton);
		final EditText newPassword = (EditText) findViewById(AppResources.IdRes.newPasswordInput);
		final EditText confirmPassword = (EditText) findViewById(AppResources.IdRes.confirmPasswordInput);
		ThemeManager.applyBorderStyle( headTV, false, false, -1);
		ThemeManager.applyBorderStyle( rightButton, true, true, -1);
		ThemeManager.applyBorderStyle( newPassword, true, true, -1);
		ThemeManager.applyBorderStyle( confirmPassword, true, true, -1);
	}
	
	@Override
	public boolean handleMessage(int delay, int what, Object message) {
		// Returns false for every message, so this screen handles none.
		return false;
	}

}
