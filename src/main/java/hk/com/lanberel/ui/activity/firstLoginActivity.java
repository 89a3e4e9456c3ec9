/*
 * Collects a login ID, PIN and old, new and confirm passwords, checks them locally, then sends a
 * client-info authentication request and, on its reply, hands over to secondOTPActivity. The
 * entered passwords and the reply's random code go into the shared PinEncryptor singleton, where
 * the OTP screen reads them. The activity registers with TradeSessionManager in onResume and
 * unregisters in onPause, so replies reach it only while it is in front. On resume it also reads
 * flags that the OTP screen leaves in PinEncryptor, and uses them to close itself or to show the
 * server's error.
 */
package hk.com.lanberel.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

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

public class firstLoginActivity extends ExtendedActivity implements FragmentCallbacks.FragmentListener,ResponseListener {
	
	/**
	 * These view fields are bound in onCreate and stay null until then.
	 */
	Button submitButton = null;
	Button clearButton = null;
	EditText loginIdInput =null;
	EditText loginPinInput =null;
	EditText oldPasswordInput =null;
	EditText newPasswordInput =null;
	EditText confirmPasswordInput =null;
    /**
     * Static default for the back button's visibility, used when the starting intent carries no
     * extra.
     */
    private static boolean defaultBackVisible =true;
    /**
     * "Y" marks the forget-password flow, which skips the old-password check in the submit
     * handler. onCreate overwrites this with the intent extra, and the value is passed on to the
     * OTP screen.
     */
    private String posangFromForgetPassword = "N";
    
    

	@Override
	public int getLayoutResourceId() {
        return AppResources.LayoutIds.activity_first_login;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        posangFromForgetPassword = getIntent().getStringExtra("posang_from_forget_password");
        
        boolean backVisible = getIntent().getBooleanExtra(ActionBarFragment.leftDrawerButtonVisibleExtra,defaultBackVisible);

        // The back button is only changed when the layout provides it.
        ImageButton backButton = (ImageButton) findViewById(AppResources.IdRes.left_drawer_button);
        if(backButton!=null){
            if(backVisible) {
                backButton.setVisibility(View.VISIBLE);
            }else {
                backButton.setVisibility(View.GONE);
            }
        }
        submitButton = (Button) findViewById(AppResources.IdRes.submit_button);
	    clearButton = (Button) findViewById(AppResources.IdRes.clear_button);  
	    loginIdInput = (EditText) findViewById(AppResources.IdRes.login_id_input);
	    loginPinInput = (EditText) findViewById(AppResources.IdRes.login_pin_input);
	    oldPasswordInput = (EditText) findViewById(AppResources.IdRes.old_password_input);
	    newPasswordInput = (EditText) findViewById(AppResources.IdRes.new_password_input);
	    confirmPasswordInput = (EditText) findViewById(AppResources.IdRes.confirm_password_input);

	    // The checks run in a fixed order, and each one stops at the first failure with a message
	    // dialog.
	    submitButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            try{
                    final firstLoginActivity activity = firstLoginActivity.this;
                    // Any one of the five fields being empty is enough to reject the submit.
                    if(loginIdInput.getText().length() == 0||
                            loginPinInput.getText().length() == 0||
                            oldPasswordInput.getText().length() == 0||
                            newPasswordInput.getText().length() == 0||
                            confirmPasswordInput.getText().length() == 0){
                        UiUtils.getInstance().showMessageDialogById(activity,AppResources.StringIds.fields_required);
                        return;
                    }
                    // New and old passwords must differ: old "abc123" with new "abc123" is
                    // rejected.
                    if(oldPasswordInput.getText().toString().equals(newPasswordInput.getText().toString())){
                        UiUtils.getInstance().showMessageDialogById(activity,AppResources.StringIds.new_password_same_as_old);
                        return;
                    }
                    // The new password must match the confirmation exactly, and the comparison is
                    // case-sensitive.
                    if(!newPasswordInput.getText().toString().equals(confirmPasswordInput.getText().toString())){
                        UiUtils.getInstance().showMessageDialogById(activity,AppResources.StringIds.password_confirm_mismatch);
                        return;
                    }
                    // A new password containing the account code is rejected: with code "12345",
                    // the password "pw12345x" fails.
                    if(newPasswordInput.getText().toString().contains(PinEncryptor.getInstance().getPosang_client_acc_code())){
                        UiUtils.getInstance().showMessageDialogById(activity,AppResources.StringIds.password_contains_account);
                        return;
                    }


                    // In the forget-password flow the request is sent without comparing against
                    // the stored login password.
                    if(posangFromForgetPassword.equals("Y")){
                        showProgress();
                        // Map the app language to the server's language code
                        String lang = "eng";

                        // Language 2 maps to "big5" and 3 maps to "gb". Any other value keeps
                        // "eng".
                        if (AppLanguage.getInstance().getCurrentAppLangauge() == 2){
                            lang = "big5";
                        }else if (AppLanguage.getInstance().getCurrentAppLangauge() == 3){
                            lang = "gb";
                        }

                        RequestMessageBuilder requestMessageBuilder = RequestMessageBuilder.getInstance();
                        // The request is answered asynchronously through onResponse2, and
                        // showProgress runs before it is sent.
                        requestMessageBuilder.requestClientInfoAuth("INTERNET",
                                        PinEncryptor.getInstance().getPosang_client_acc_code(), lang, loginIdInput.getText().toString(), loginPinInput.getText().toString());



                    }else if(PinEncryptor.getInstance().getLoginPwd().equals(oldPasswordInput.getText().toString())) {
                        showProgress();
                        String lang = "eng";

                        if (AppLanguage.getInstance().getCurrentAppLangauge() == 2){
                            lang = "big5";
                        }else if (AppLanguage.getInstance().getCurrentAppLangauge() == 3){
                            lang = "gb";
                        }
                        
                        RequestMessageBuilder requestMessageBuilder = RequestMessageBuilder.getInstance();
                        requestMessageBuilder.requestClientInfoAuth("INTERNET",
                                PinEncryptor.getInstance().getPosang_client_acc_code(), lang, loginIdInput.getText().toString(), loginPinInput.getText().toString());
                        
                    }else{
                        // No request is sent here, so the screen stays as it is with the fields
                        // unchanged.
                        UiUtils.getInstance().showMessageDialogById(activity,AppResources.StringIds.old_password_incorrect);
                        
                        
                    }
	            	
	                
	            } catch (Exception e) {
	            // Exceptions are only printed, and the user sees no dialog.
	            e.printStackTrace();
	            }
	        }

	    });
	    clearButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	                
	            loginIdInput.setText("");
	            loginPinInput.setText("");
	            oldPasswordInput.setText("");
	            newPasswordInput.setText("");
	            confirmPasswordInput.setText("");
	        }

	    });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Makes this activity the target for session replies and the context for session UI.
        TradeSessionManager.getInstance().setCallback(this);
        TradeSessionManager.getInstance().setUIContext(this);
        
        // The OTP screen sets this flag on back press or after a successful change. It is consumed
        // and reset to "N" so this screen closes only once.
        if(PinEncryptor.getInstance().getSecondOTPBackpress().equals("Y")){
        	PinEncryptor.getInstance().setSecondOTPBackpress("N");
        	finish();
        }
        
        // Set by the OTP screen when the password change fails. The stored server error is shown
        // once and the flag is reset.
        if(PinEncryptor.getInstance().getSecondOTPWrongPassword().equals("Y")){
        	PinEncryptor.getInstance().setSecondOTPWrongPassword("N");
        	UiUtils.getInstance().showMessageDialog(this, PinEncryptor.getInstance().getSecondOTPWrongPasswordError());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering stops replies from reaching a paused screen.
        TradeSessionManager.getInstance().setCallback(null);
        TradeSessionManager.getInstance().setUIContext(null);
    }

    @Override
    public final void onConnectionLost() {  /*no implementation*/  }

	@Override
	public final void onResponse2(RequestPacket request, XMLApiResponseMessage response, int date_type) {
	    // Only client_info_auth_response is acted on, and every other reply type is ignored here.
	    if ( response != null ) {
	    	if (response instanceof client_info_auth_response){
	    		client_info_auth_response client_info_auth_response = (client_info_auth_response) response;
	    		
	    		// The passwords are stored because secondOTPActivity later reads them from
	    		// PinEncryptor to encrypt them.
	    		PinEncryptor.getInstance().setOldPassword(oldPasswordInput.getText().toString());
	    		PinEncryptor.getInstance().setNewPassword(newPasswordInput.getText().toString());
	    		PinEncryptor.getInstance().setConfirmNewPassword(confirmPasswordInput.getText().toString());
	    		
	    		// The random code from the reply is later sent with the OTP by secondOTPActivity.
	    		PinEncryptor.getInstance().setRandom_code(client_info_auth_response.random_code);
	    		Intent intent = new Intent(this, secondOTPActivity.class);
	    		// Hides the back button on the OTP screen and forwards the forget-password flag.
	    		intent.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra,false);
	    		intent.putExtra("posang_from_forget_password", posangFromForgetPassword);
				startActivity(intent);
	    		
	    	}
            
	    }
	}
	@Override
	public final boolean handleMessage(int requestId, int resultCode, Object resultObject) {
	    // Returns false for every message.
	    return false;
	}

	@Override
	public final void initViews() {    }
	
	@Override
	public void onBackPressed() {
		// Clears the stored random code before closing.
		PinEncryptor.getInstance().setRandom_code("");
		finish();
	}
	
}
