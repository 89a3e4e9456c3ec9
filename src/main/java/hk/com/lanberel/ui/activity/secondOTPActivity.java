/*
 * Takes a one-time password and drives the rest of the password change: second authentication,
 * then pre-authentication, then encryption, then the change request. currentRequestType records
 * the stage ("2ndAuth", "PreAuth", "chgPwd"), and it decides how the encryption callbacks and
 * generic status replies behave. Session replies arrive through onResponse2, and encryption
 * results through the PinCallback methods, which are chained on the main thread. On success, the
 * shared PinEncryptor state is cleared. On success or failure, flags are left there that
 * firstLoginActivity reads in onResume.
 */
package hk.com.lanberel.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentCallbacks;
import hk.lanberel.ketradepro.marketinfo.util.AndroidUtils;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.encryption.PinEncryptor;
import hk.com.lanberel.net.RequestMessageBuilder;
import hk.com.lanberel.net.RequestPacket;
import hk.com.lanberel.net.ResponseListener;
import hk.com.lanberel.net.TradeSessionManager;
import hk.com.lanberel.quote.UiUtils;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.client_2nd_auth_response;
import hk.com.lanberel.xml.model.pre_auth_response;
import hk.com.lanberel.xml.model.resend_otp_response;
import hk.com.lanberel.xml.model.response;

public class secondOTPActivity extends OTPActivity implements FragmentCallbacks.FragmentListener, PinEncryptor.PinCallback,ResponseListener {

	private EditText otpInput;
	/**
	 * Holds the current stage. The empty start value matches no branch that checks the stage.
	 */
	private String currentRequestType = "";
	private String posangFromForgetPassword = "N";
	
	@Override
	public int getLayoutResourceId() {
		return AppResources.LayoutIds.activity_second_otp;
	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Decides which second-authentication request the submit button sends.
        posangFromForgetPassword = getIntent().getStringExtra("posang_from_forget_password");
        
	    // The PinEncryptor callback is also set again in onResume and cleared in onPause.
	    PinEncryptor.getInstance().setCallback(this);
	    	
	    Button requestButton = (Button) findViewById(AppResources.IdRes.otp_submit_button);
	    TextView requestOtptextview = (TextView) findViewById(AppResources.IdRes.resend_otp_text);
        
	    requestButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	                
	            try{
		            final ExtendedActivity activity = secondOTPActivity.this;
                    // The OTP field is looked up again on each click.
                    otpInput = (EditText) activity.findViewById(AppResources.IdRes.otp_input);
		            if(otpInput.getText().length() == 0){
		                UiUtils.getInstance().showMessageDialogById(activity,AppResources.StringIds.fields_required);
		            }else{
		        	    showProgress();
		        	    currentRequestType = "2ndAuth";
		            	
		            	if(posangFromForgetPassword.equals("Y")){
		            		// In the forget-password flow, the account code is sent only when a
		            		// random code is stored. Otherwise an empty account code is sent.
		            		if(!PinEncryptor.getInstance().getRandom_code().equals("")){
		            			RequestMessageBuilder requestMessageBuilder = RequestMessageBuilder.getInstance();
		            			requestMessageBuilder.requestSecondAuthWithReset(otpInput.getText().toString(), PinEncryptor.getInstance().getRandom_code(), "N", PinEncryptor.getInstance().getPosang_client_acc_code());
		            		}else{
		            			RequestMessageBuilder requestMessageBuilder = RequestMessageBuilder.getInstance();
		        	    		requestMessageBuilder.requestSecondAuthWithReset(otpInput.getText().toString(), PinEncryptor.getInstance().getRandom_code(), "N", "");
		            		}
		            	}else{
		        	
				        	RequestMessageBuilder requestMessageBuilder = RequestMessageBuilder.getInstance();
		        	    	// The normal flow sends the OTP together with the random code stored
		        	    	// by firstLoginActivity.
		        	    	requestMessageBuilder.requestSecondAuthWithCodes(otpInput.getText().toString(), PinEncryptor.getInstance().getRandom_code());
		                }
		            }
	                
	            } catch (Exception e) {
	            e.printStackTrace();
	            }
	        }
	
	    });
	    requestOtptextview.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {

	                
	            try{
	        	    showProgress();
	        	    
	        	    RequestMessageBuilder requestMessageBuilder = RequestMessageBuilder.getInstance();
		        	// The reply is handled in onResponse2 and replaces the stored random code.
		        	requestMessageBuilder.requestResendOtp("INTERNET", PinEncryptor.getInstance().getPosang_client_acc_code());
	            	
	                
	                
	            } catch (Exception e) {
	            e.printStackTrace();
	            }
	        }
	
	    });
    }

    @Override
    public void onResume() {
        super.onResume();
        TradeSessionManager.getInstance().setCallback(this);
        TradeSessionManager.getInstance().setUIContext(this);
        // PinEncryptor results are routed here only while the screen is in front.
        PinEncryptor.getInstance().setCallback(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        TradeSessionManager.getInstance().setCallback(null);
        TradeSessionManager.getInstance().setUIContext(null);
        PinEncryptor.getInstance().setCallback(null);
    }
    @Override
    public final void onConnectionLost() {  }

	@Override
	public final void onResponse2(RequestPacket request, XMLApiResponseMessage response, int date_type) {
		if(response != null && response instanceof resend_otp_response){
			try{
	    		resend_otp_response resend_otp_response = (resend_otp_response) response;
	    		// A resent OTP comes with a new random code, and the next submit uses it.
	    		PinEncryptor.getInstance().setRandom_code(resend_otp_response.random_code);
	    		UiUtils.getInstance().showMessageDialogById(this, AppResources.StringIds.otp_resent);
	    	}catch(Throwable e){
	    		e.printStackTrace();
	    	}
		}else if(response != null && response instanceof pre_auth_response){
    		pre_auth_response pre_auth_response = (pre_auth_response) response;
    		// The session id, public key and random code from pre-auth are stored first, because
    		// the encryption calls read them back.
    		PinEncryptor.getInstance().setE2ee_sid(pre_auth_response.e2ee_sid);
    		PinEncryptor.getInstance().setPublic_key(pre_auth_response.public_key);
    		PinEncryptor.getInstance().setRandom_code(pre_auth_response.random_code);
	    		
    		PinEncryptor.getInstance().encryptChangePinForAM2(PinEncryptor.getInstance().getE2ee_sid(), PinEncryptor.getInstance().getPublic_key(), PinEncryptor.getInstance().getRandom_code(),  PinEncryptor.getInstance().getOldPassword(),  PinEncryptor.getInstance().getNewPassword());
    		// Encryption results arrive through the PinCallback methods, which run the next steps.
    		// Without AM change password the stored old and new passwords are sent as entered.
    		if(!ExtendedApplication.useAMChangePassword) {
    			currentRequestType = "chgPwd";
    			RequestMessageBuilder.getInstance().requestChangePassword(PinEncryptor.getInstance().getOldPassword(), PinEncryptor.getInstance().getNewPassword());
    		}
    		
		}else if(response != null && response instanceof client_2nd_auth_response){
			// A failed reply carries no account code: the screen stays for another try, and the
			// session has already shown the server's error. A successful one moves on to pre-auth.
			if (!((client_2nd_auth_response) response).is2ndAuthSuccess()) {
				return;
			}
			// Setting "PreAuth" lets the encryption callbacks continue the chain once the pre-auth
			// reply arrives.
			currentRequestType = "PreAuth";
    		showProgress();
    		RequestMessageBuilder requestMessageBuilder = RequestMessageBuilder.getInstance();
    	    requestMessageBuilder.requestPreAuth(PinEncryptor.getInstance().getPosang_client_acc_code());

		}else{
			
			// Any other reply is treated as a generic status response. A failed cast or a
			// non-numeric status is caught and only printed.
			try{
				response rs = (response) response;
				
				final int status = Integer.parseInt(rs.status);
				// Status 0 during the change stage means success, so every stored value and flag
				// in PinEncryptor is reset.
				if(status == 0 && currentRequestType.equals("chgPwd")){
					PinEncryptor.getInstance().setOtp_success("Y");
					PinEncryptor.getInstance().setPosang_client_acc_code("");
					PinEncryptor.getInstance().setE2ee_sid("");
					PinEncryptor.getInstance().setPublic_key("");
					PinEncryptor.getInstance().setRandom_code("");
					PinEncryptor.getInstance().setOldPassword("");
					PinEncryptor.getInstance().setNewPassword("");
					PinEncryptor.getInstance().setConfirmNewPassword("");
					
					PinEncryptor.getInstance().setOtp_success("Y");
					PinEncryptor.getInstance().setIsFirstLogin("");
					PinEncryptor.getInstance().setSecondOTPBackpress("N");
					PinEncryptor.getInstance().setSecondOTPWrongPassword("N");
					PinEncryptor.getInstance().setSecondOTPWrongPasswordError("");
					PinEncryptor.getInstance().setConfirmNewPassword("");
					PinEncryptor.getInstance().setEncryptChangePinForAM_confirm("");
					PinEncryptor.getInstance().setEncryptChangePinForAM_oldAndNew("");
					PinEncryptor.getInstance().setEncryptPinForAM("");
					
					
					int msgID = AppResources.StringIds.password_changed;
				    final Activity activity =this;
				    // The OK button sets the back-press flag, so firstLoginActivity also finishes
				    // when it resumes.
				    if (activity != null) {
				    	ExtendedApplication.prepareAlertDialog();
				    	AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_Holo_Dialog);
				
				    	builder.setMessage(msgID);
				    	builder.setPositiveButton(AppResources.StringIds.ok, new DialogInterface.OnClickListener() {
				
				    		@Override
				    		public void onClick(DialogInterface dialog, int which) {
				    			PinEncryptor.getInstance().setSecondOTPBackpress("Y");
				    			secondOTPActivity.this.finish();
				    		}
				    	});
				    	final AlertDialog.Builder f_builder= builder;
				    	// The dialog is shown through runOnUiThread, so it appears on the UI
				    	// thread whichever thread delivered the reply.
				    	activity.runOnUiThread(new Runnable() {
				
				    		public void run() {
				    			f_builder.create().show();
				    		}
				    	});
				
				
				    }
				    
				}else if (status != 0 && currentRequestType.equals("chgPwd")){
					PinEncryptor.getInstance().setSecondOTPWrongPassword("Y");
					PinEncryptor.getInstance().setSecondOTPWrongPasswordError(rs.error);
					finish();
				}
			}catch(Throwable e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public final boolean handleMessage(int requestId, int resultCode, Object resultObject) {
	    return false;
	}

	@Override
	public final void initViews() {
	}
	
	@Override
	public void onBackPressed() {
		// Makes firstLoginActivity close on resume as well, and clears the random code.
		PinEncryptor.getInstance().setSecondOTPBackpress("Y");
		PinEncryptor.getInstance().setRandom_code("");
		finish();
	}
	
	@Override
	public final void onEncryptPinResult(String encryptRet) {
		// The same encrypted confirm password is stored both as the confirm value and as the AM
		// PIN value.
		PinEncryptor.getInstance().setEncryptChangePinForAM_confirm(encryptRet);
		PinEncryptor.getInstance().setEncryptPinForAM(encryptRet);
		// This is the second callback in the chain. It moves the stage to "chgPwd" so a repeated
		// result does not send the request twice.
		if(currentRequestType.equals("PreAuth")){
			currentRequestType = "chgPwd";
			// A delay of 0 still defers the request until after this callback returns, on the main
			// thread.
			AndroidUtils.postToMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                	// Runs once both encrypted values are stored by the callbacks; the
                	// encrypted values and the account code are sent.
                	RequestMessageBuilder requestMessageBuilder = RequestMessageBuilder.getInstance();
                	requestMessageBuilder.requestChangePasswordForAccount(PinEncryptor.getInstance().getEncryptChangePinForAM_oldAndNew(), PinEncryptor.getInstance().getEncryptChangePinForAM_confirm(), PinEncryptor.getInstance().getPosang_client_acc_code());
                }
            }, 0L);
		}
	}
	
	@Override
	public final void onEncryptChangePinResult(String encryptResult) {
		
		String debug = "secondOTP onEcryptChangePinForAM2 : " + encryptResult.substring(encryptResult.lastIndexOf(",")+1);
		// Only the text after the last comma is kept: "a,b,XYZ" gives "XYZ". Without a comma,
		// lastIndexOf returns -1 and the whole string is kept.
		PinEncryptor.getInstance().setEncryptChangePinForAM_oldAndNew(encryptResult.substring(encryptResult.lastIndexOf(",")+1));
		// This is the first callback. During pre-auth it goes on to encrypt the confirm password,
		// and the result comes back through onEncryptPinResult.
		if(currentRequestType.equals("PreAuth")){
			AndroidUtils.postToMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                	PinEncryptor.getInstance().encryptPinForAM2(PinEncryptor.getInstance().getE2ee_sid(), PinEncryptor.getInstance().getPublic_key(), PinEncryptor.getInstance().getRandom_code(),  PinEncryptor.getInstance().getConfirmNewPassword());
                	showProgress();
                }
            }, 0L);
		}
		
	}

}
