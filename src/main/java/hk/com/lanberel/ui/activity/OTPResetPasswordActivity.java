/*
 * Handles the first step of a password reset. The user enters an ID, a code and a client account
 * code, and these are sent for client-info authentication in the app's current language. Either a
 * client_info_auth_response or a generic response reply closes this screen and opens OTPActivity
 * in forget-password mode with the typed account code. Only the first kind of reply also stores
 * its random code in the PinEncryptor singleton. Replies reach onResponse2 only while the activity
 * is resumed, since onResume registers it as the session callback and onPause removes it.
 */
package hk.com.lanberel.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentCallbacks;
import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.encryption.PinEncryptor;
import hk.com.lanberel.net.RequestMessageBuilder;
import hk.com.lanberel.net.RequestPacket;
import hk.com.lanberel.net.ResponseListener;
import hk.com.lanberel.net.TradeSessionManager;
import hk.com.lanberel.quote.AppLanguage;
import hk.com.lanberel.quote.UiUtils;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.fragment.ActionBarFragment;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.client_info_auth_response;
import hk.com.lanberel.xml.model.response;

public class OTPResetPasswordActivity extends ExtendedActivity implements FragmentCallbacks.FragmentListener, ResponseListener {
	
	// determines whether the leftMenuButton should be shown
	private static boolean defaultRemember = true;
	/**
	 * The views are looked up once in onCreate and kept in fields so the click listeners and
	 * onResponse2 can read them.
	 */
	Button submitButton = null;
	Button clearButton = null;
	EditText idEdit = null;
	EditText codeEdit = null;
	EditText accCodeEdit = null;
	
	@Override
	public int getLayoutResourceId() {
		return AppResources.LayoutIds.activity_otp_reset_password;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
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
		
		
		submitButton = (Button) findViewById(AppResources.IdRes.submit_button);
		clearButton = (Button) findViewById(AppResources.IdRes.clear_button);
		
		idEdit = (EditText) findViewById(AppResources.IdRes.id_edit);
		codeEdit = (EditText) findViewById(AppResources.IdRes.code_edit);
		accCodeEdit = (EditText) findViewById(AppResources.IdRes.client_acc_code_edit);
		
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				
				try {
					// All three fields must be non-empty; their content is not otherwise checked.
					if(idEdit.getText().length()==0 || codeEdit.getText().length()==0 || accCodeEdit.getText().length()==0){
						UiUtils.getInstance().showMessageDialogById(OTPResetPasswordActivity.this,AppResources.StringIds.fill_in_all_fields);
					}
					else {
						hideKeyboard();
						
						// Language codes map 2 to "big5", 3 to "gb" and every other value to
						// "eng"; for example, a current language of 1 sends "eng".
						String lang = "eng";
						
						if(AppLanguage.getInstance().getCurrentAppLangauge()==2){
							lang = "big5";
						}
						else if(AppLanguage.getInstance().getCurrentAppLangauge()==3){
							lang = "gb";
						}
						
						// The account code is saved in PinEncryptor before the request goes out,
						// whatever the reply turns out to be.
						PinEncryptor.getInstance().setPosang_client_acc_code(accCodeEdit.getText().toString());
						RequestMessageBuilder.getInstance().requestClientInfoAuth("INTERNET",accCodeEdit.getText().toString(),lang,idEdit.getText().toString(),codeEdit.getText().toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
		
		clearButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Clears only the inputs; values already stored in PinEncryptor stay.
				idEdit.setText("");
				codeEdit.setText("");
				accCodeEdit.setText("");
				
			}
		});
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		TradeSessionManager.getInstance().setCallback(this);
		TradeSessionManager.getInstance().setUIContext(null);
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
	public final void onResponse2(RequestPacket request, XMLApiResponseMessage response, int responseStatus) {
	
		if (response != null && response instanceof client_info_auth_response) {
			
			client_info_auth_response changeResponse;
			changeResponse = (client_info_auth_response) response;
			
			// The stored random code makes OTPActivity send the manual account ID with its reset
			// and resend requests.
			PinEncryptor.getInstance().setRandom_code(changeResponse.random_code);
			finish();
			Intent intent = new Intent(OTPResetPasswordActivity.this,OTPActivity.class);
			intent.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);
			intent.putExtra("posang_from_forget_password", "Y");
			// The account code is read from the edit text when the reply arrives, so it is
			// whatever the field holds at that moment.
			intent.putExtra("posang_manual_client_acc_id", accCodeEdit.getText().toString());
			startActivity(intent);
		}
		else if (response != null && response instanceof response) {
			// For a generic reply the random code in PinEncryptor is left unchanged, so
			// OTPActivity picks its request variant from the value already there.
			finish();
			Intent intent = new Intent(OTPResetPasswordActivity.this,OTPActivity.class);
			intent.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);
			intent.putExtra("posang_from_forget_password", "Y");
			intent.putExtra("posang_manual_client_acc_id", accCodeEdit.getText().toString());
			startActivity(intent);
		}
	}


	@Override
	public final void initViews() {

	}

	@Override
	public final boolean handleMessage(int what, int arg1, Object obj) {
		return false;
	}

}
