/*
 * Collects a one-time password and sends it for second-factor authentication, or asks for a new
 * one to be sent. A forget-password extra of "Y" routes a submit through the reset request and
 * uses the manually entered account; otherwise the current session's account is used. A random
 * code held in the PinEncryptor singleton picks which request variant is built; it is set by an
 * earlier screen or by a resend reply. Replies reach onResponse2 only while the activity is
 * resumed, because onResume registers it as the session callback and onPause clears it. A
 * successful auth either just finishes or opens firstLoginActivity.
 */
package hk.com.lanberel.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentCallbacks;
import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.encryption.PinEncryptor;
import hk.com.lanberel.net.RequestMessageBuilder;
import hk.com.lanberel.net.RequestPacket;
import hk.com.lanberel.net.ResponseListener;
import hk.com.lanberel.net.TradeSessionManager;
import hk.com.lanberel.quote.UiUtils;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.fragment.ActionBarFragment;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.client_2nd_auth_response;
import hk.com.lanberel.xml.model.resend_otp_response;

public class OTPActivity extends ExtendedActivity implements FragmentCallbacks.FragmentListener, ResponseListener {

	// determines whether the leftMenuButton should be shown
	private static boolean defaultRemember = true;
	/**
	 * Only "Y" is ever tested, so any other value acts as the normal login path.
	 */
	private String fromForgetPassword = "N";
	/**
	 * This is null when the extra is absent. It is only sent on the forget-password path when a
	 * random code is present.
	 */
	private String manualClientAccId = "";
	/**
	 * Defaults to "False" when absent. Any other value sends a successful auth on to
	 * firstLoginActivity.
	 */
	private String firstLogin = "";

	@Override
	public int getLayoutResourceId() {
		return AppResources.LayoutIds.activity_otp;
	}

	@Override
	public void onBackPressed() {
		// Clearing the shared random code means the next OTP screen starts on the plain
		// requestSecondAuth path rather than the code-carrying one.
		PinEncryptor.getInstance().setRandom_code("");
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		fromForgetPassword = getIntent().getStringExtra("posang_from_forget_password");
		if(fromForgetPassword==null){
			fromForgetPassword = "N";
		}
		
		manualClientAccId = getIntent().getStringExtra("posang_manual_client_acc_id");
		
		firstLogin = getIntent().getStringExtra("firstLogin");
		
		if(firstLogin==null){
			firstLogin = "False";
		}
		
		// Reset to "N" here and set to "Y" only after a successful normal-login auth, so it
		// reflects only this attempt.
		PinEncryptor.getInstance().setOtp_success("N");

		boolean visible = getIntent().getBooleanExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, defaultRemember);
		Button menuButton = (Button) findViewById(AppResources.IdRes.left_menu_button);
		if (menuButton != null) {
			if (visible) {
				menuButton.setVisibility(View.VISIBLE);
			}
			else {
				menuButton.setVisibility(View.GONE);
			}
		}
		
		Button Btn_submit = (Button) findViewById(AppResources.IdRes.submit_button);
		TextView Btn_resend = (TextView) findViewById(AppResources.IdRes.resend_otp_text);
		
		Btn_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				try {
					EditText OTP = (EditText) findViewById(AppResources.IdRes.otp_edit);
					// Only emptiness is checked; the text is sent exactly as typed.
					if(OTP.getText().length()==0){
						UiUtils.getInstance().showMessageDialogById(OTPActivity.this,AppResources.StringIds.fill_in_all_fields);
					}
					else {
						hideKeyboard();
						
						// On the reset path the manual account ID is sent only when a random code
						// is present; without one an empty account string is sent.
						if(fromForgetPassword.equals("Y")){
							
							if(!PinEncryptor.getInstance().getRandom_code().equals("")){
								RequestMessageBuilder.getInstance().requestSecondAuthWithReset(OTP.getText().toString(), PinEncryptor.getInstance().getRandom_code(),"Y",manualClientAccId);
							}
							else{
								RequestMessageBuilder.getInstance().requestSecondAuthWithReset(OTP.getText().toString(), PinEncryptor.getInstance().getRandom_code(),"Y","");
							}
						}
						else {
							// On normal login, an empty random code selects the plain request; a
							// non-empty one travels with the OTP.
							if(PinEncryptor.getInstance().getRandom_code().equals("")){
								RequestMessageBuilder.getInstance().requestSecondAuth(OTP.getText().toString());
							}
							else{
								RequestMessageBuilder.getInstance().requestSecondAuthWithCodes(OTP.getText().toString(),PinEncryptor.getInstance().getRandom_code());
							}						
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		
		Btn_resend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				try {
					hideKeyboard();
					if(fromForgetPassword.equals("Y")){
						
						if(!PinEncryptor.getInstance().getRandom_code().equals("")){
							RequestMessageBuilder.getInstance().requestResendOtp("INTERNET",manualClientAccId);
						}
						else{
							RequestMessageBuilder.getInstance().requestResendOtp("INTERNET","");
						}
					}
					else {
						// The normal path resends for the account of the current trade session.
						RequestMessageBuilder.getInstance().requestResendOtp("INTERNET",TradeSessionManager.getInstance().getClientAccCode());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();

		// Registering here and clearing in onPause means replies that arrive while another screen
		// is in front are not delivered here.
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
	public void onResponse2(RequestPacket request, XMLApiResponseMessage response, int responseStatus) {

		if (response != null && response instanceof resend_otp_response) {
			try {
				resend_otp_response changeResponse;
				changeResponse = (resend_otp_response) response;
				// Storing the new random code changes which request variant later submits on this
				// screen build.
				PinEncryptor.getInstance().setRandom_code(changeResponse.random_code);
				
				
				UiUtils.getInstance().showMessageDialogById(OTPActivity.this,AppResources.StringIds.otp_resent);
			} catch (Throwable e) {
				   e.printStackTrace();
			}
		}
		else if (response != null && response instanceof client_2nd_auth_response) {
			// A failed reply carries no account code: the screen stays for another try, and the
			// session has already shown the server's error.
			if (!((client_2nd_auth_response) response).is2ndAuthSuccess()) {
				return;
			}
			try {
				
				// Worked case: firstLogin "False" with forget-password "N" marks OTP success and
				// simply returns to the caller. Either firstLogin "True" or forget-password "Y"
				// opens firstLoginActivity with the drawer button hidden and the forget-password
				// flag passed on.
				if (firstLogin.equals("False") && fromForgetPassword.equals("Y")==false) {
					PinEncryptor.getInstance().setOtp_success("Y");
					finish();
				} else{
					
					// finish() only schedules teardown, so the intent built next can still be
					// started from this activity.
					finish();
					Intent intent = new Intent(OTPActivity.this,firstLoginActivity.class);
					intent.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);
					intent.putExtra("posang_from_forget_password", fromForgetPassword);
					startActivity(intent);
				}
			} catch (Exception e) {
				new StringBuilder("client_2nd_auth_response Exception = ").append(e.toString());
			}
		}
	}

	@Override
	public void initViews() {

	}

	@Override
	public boolean handleMessage(int what, int arg1, Object obj) {
		return false;
	}
	
	@Override
	public void onConnectionLost() {
		
	}

}
