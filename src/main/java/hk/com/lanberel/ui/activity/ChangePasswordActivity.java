/*
 * Changes the login password and can encrypt the passwords on the device before sending them. The
 * submit button checks the old, new and confirm inputs. For one package name with pre-auth enabled
 * it first requests pre-auth; otherwise it sends the plain change request. The pre-auth reply
 * stores its session fields in PinEncryptor and starts two encryptions. After timed steps,
 * sendChangePasswordIfReady sends the encrypted request once both PinEncryptor callbacks have set
 * their flags. Other replies are read as a status, and 0 closes the screen after 3 seconds.
 */
package hk.com.lanberel.ui.activity;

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
import hk.com.lanberel.quote.ThemeManager;
import hk.com.lanberel.quote.UiUtils;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.pre_auth_response;
import hk.com.lanberel.xml.model.response;

public class ChangePasswordActivity extends ExtendedActivity implements FragmentCallbacks.FragmentListener, PinEncryptor.PinCallback, ResponseListener {
	
	public static String bottomButtonHiddenKey = ExtendedApplication.getAppContext().getPackageName() + ".BOTTOM_BUTTON_HIDDEN";
	private static boolean bottomButtonHidden = false;
	
	@Override
	public int getLayoutResourceId() {
		return AppResources.LayoutIds.changePassword;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TextView headTV = (TextView) findViewById(AppResources.IdRes.headerTitle);
		Button rightButton = (Button) findViewById(AppResources.IdRes.submitButton);
		findViewById(AppResources.IdRes.oldPasswordInput);
		findViewById(AppResources.IdRes.newPasswordInput);
		findViewById(AppResources.IdRes.confirmPasswordInput);
		
		try {
			// The header title changes only when the client auth response reports second-password
			// update as supported. A missing auth response throws here and is caught, leaving the
			// layout's title.
			if (headTV != null && TradeSessionManager.getInstance().getClientAuthResponse().should2ndPasswordUpdateSupported()) {
				headTV.setText(this.getString(AppResources.StringIds.passwordUpdateTitle));
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}		
		
		// Set in onCreate and cleared in onDestroy, so encryption results reach this activity for
		// its whole life, while the session callback is set only while it is resumed.
		PinEncryptor.getInstance().setCallback(this);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					ExtendedActivity activity = ChangePasswordActivity.this;
					// The trimmed inputs go into fields rather than locals because the delayed
					// encryption and send steps in onResponse2 read them later.
					oldPassword = ((EditText) activity.findViewById(AppResources.IdRes.oldPasswordInput)).getText().toString().trim();
					newPassword = ((EditText) activity.findViewById(AppResources.IdRes.newPasswordInput)).getText().toString().trim();
					confirmPassword = ((EditText) activity.findViewById(AppResources.IdRes.confirmPasswordInput)).getText().toString().trim();
					// Only the first failing rule shows its dialog, in this order: an empty field,
					// new equal to old, new different from confirm, new containing the account
					// code. This screen has no length check.
					if (oldPassword.isEmpty() || newPassword.isEmpty() || confirmPassword.isEmpty()) {
						UiUtils.getInstance().showMessageDialogById(activity, AppResources.StringIds.emptyFieldsMessage);
					}
					else {
						if (oldPassword.equals(newPassword)) {
							UiUtils.getInstance().showMessageDialogById(activity, AppResources.StringIds.newPasswordSameAsOld);
						} else if (!newPassword.equals(confirmPassword)) {
							UiUtils.getInstance().showMessageDialogById(activity, AppResources.StringIds.passwordMismatch);
						} else if (newPassword.contains(TradeSessionManager.getInstance().getClientAccCode())) {
							UiUtils.getInstance().showMessageDialogById(activity, AppResources.StringIds.passwordContainsAccountCode);
						} else {
							showProgress();
							// The pre-auth path is taken only for this one package name with
							// posangPreAuthEnabled set. Every other case sends the old and new
							// passwords directly.
							if (getPackageName().equals("hk.com.lanberel.posang.trade")) {
								if (ExtendedApplication.posangPreAuthEnabled) {
									// Request pre-auth first; the passwords are encrypted when its response arrives
									RequestMessageBuilder.getInstance().requestPreAuth(PinEncryptor.getInstance().getPosang_client_acc_code());
								} else {
									RequestMessageBuilder.getInstance().requestChangePassword(oldPassword, newPassword);
								}
							} else {
								RequestMessageBuilder.getInstance().requestChangePassword(oldPassword, newPassword);
							}
						}
		            }
					
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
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
	protected void onDestroy() {
		PinEncryptor.getInstance().setCallback(null);
		super.onDestroy();
	}
	
	@Override
	public final void onConnectionLost() {
	}
	
	@Override
	public final void onResponse2(RequestPacket requestPacket, XMLApiResponseMessage xmlResponse, int messageType) {
		// A pre_auth_response starts the encrypted path. Any other reply, including null, goes to
		// the status branch.
		if (xmlResponse != null && xmlResponse instanceof pre_auth_response) {
			// Encrypt the passwords with the pre-auth session data
			pre_auth_response preAuth = (pre_auth_response) xmlResponse;
			PinEncryptor.getInstance().setE2ee_sid(preAuth.e2ee_sid);
			PinEncryptor.getInstance().setPublic_key(preAuth.public_key);
			PinEncryptor.getInstance().setRandom_code(preAuth.random_code);
			// Clears all three flags under the same lock the callbacks use, so each pre-auth reply
			// starts with neither encryption result counted as ready and no send pending.
			synchronized (this) {
				changePinResultReady = false;
				confirmPinResultReady = false;
				changeRequestPending = false;
			}
			// The combined old-and-new result comes back through onEncryptChangePinResult. The
			// confirm value is encrypted separately in the delayed step below and comes back
			// through onEncryptPinResult.
			PinEncryptor.getInstance().encryptChangePinForAM2(PinEncryptor.getInstance().getE2ee_sid(), PinEncryptor.getInstance().getPublic_key(),
					PinEncryptor.getInstance().getRandom_code(), oldPassword, newPassword);
			
			// Steps are spaced 300 ms apart. The confirm value is encrypted 300 ms after the pair,
			// and the request is sent 300 ms later, or once both encryption results are stored
			// if they arrive after that.
			AndroidUtils.postToMainThreadDelayed(new Runnable() {
				@Override
				public void run() {
					//Encrypt confirmed pin
					PinEncryptor.getInstance().encryptPinForAM2(PinEncryptor.getInstance().getE2ee_sid(), PinEncryptor.getInstance().getPublic_key(),
							PinEncryptor.getInstance().getRandom_code(), confirmPassword);
					showProgress();
					AndroidUtils.postToMainThreadDelayed(new Runnable() {
						@Override
						public void run() {
							// With encryptChangePinEnabled off, the encryption results are ignored
							// and the plain old and new passwords are sent.
							if (ExtendedApplication.encryptChangePinEnabled) {
								// Passing true marks the send as pending. If a result is still
								// missing, the send happens when the last callback calls
								// sendChangePasswordIfReady(false).
								sendChangePasswordIfReady(true);
							} else {
								RequestMessageBuilder.getInstance().requestChangePassword(oldPassword, newPassword);
							}
						}
					}, 300L);
				}
			}, 300L);
		} else {
			try {
				// Any other reply is cast to response and its status parsed. A cast or parse
				// failure is printed and the screen stays open.
				response resp = (response) xmlResponse;
				int status = Integer.parseInt(resp.status);
				if (status == 0) {
					// On status 0, the client auth state is reset if present and the screen closes
					// 3000 ms later.
					ExtendedApplication.getInstance().postOnMainThread(3000L, new Runnable() {
						@Override
						public final void run() {
							if (TradeSessionManager.getInstance().getClientAuthResponse()!=null){
								TradeSessionManager.getInstance().getClientAuthResponse().resetOnPasswordChanged();
							}
							finish();
						}
					});
				}
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
	}
	
	@Override
	public void initViews() {
		// Same border styling as the second-password screen, with the old-password input added.
		TextView headTV = (TextView) findViewById(AppResources.IdRes.headerTitle);
		Button rightButton = (Button) findViewById(AppResources.IdRes.submitButton);
		final EditText oldPassword = (EditText) findViewById(AppResources.IdRes.oldPasswordInput);
		final EditText newPassword = (EditText) findViewById(AppResources.IdRes.newPasswordInput);
		final EditText confirmPassword = (EditText) findViewById(AppResources.IdRes.confirmPasswordInput);
		ThemeManager.applyBorderStyle( headTV, false, false, -1);
		ThemeManager.applyBorderStyle( rightButton, true, true, -1);
		ThemeManager.applyBorderStyle( oldPassword, true, true, -1);
		ThemeManager.applyBorderStyle( newPassword, true, true, -1);
		ThemeManager.applyBorderStyle( confirmPassword, true, true, -1);
	}
	
	@Override
	public boolean handleMessage(int delay, int what, Object message) {
		// Returns false for every message.
		return false;
	}
	
	@Override
	public final void onEncryptPinResult(String encryptedPin) {
		// Stores the encrypted confirm value, marks it ready and tries to send. The send goes out
		// only if the 600 ms step has already marked it pending.
		PinEncryptor.getInstance().setEncryptChangePinForAM_confirm(encryptedPin);
		synchronized (this) {
			confirmPinResultReady = true;
		}
		sendChangePasswordIfReady(false);
	}
	
	@Override
	public final void onEncryptChangePinResult(String encrytpedChangePin) {
		new StringBuilder("changePwd onEcryptChangePinForAM2 : ").append(encrytpedChangePin.substring(encrytpedChangePin.lastIndexOf(",")+1));
		// Keeps only the text after the last comma. With no comma, lastIndexOf returns -1 and the
		// whole string is kept; for example, "a,b,XYZ" stores "XYZ".
		PinEncryptor.getInstance().setEncryptChangePinForAM_oldAndNew(encrytpedChangePin.substring(encrytpedChangePin.lastIndexOf(",")+1));
		synchronized (this) {
			changePinResultReady = true;
		}
		sendChangePasswordIfReady(false);
	}
	
	/**
	 * Sends the encrypted change request only when a send is pending and both results are ready.
	 * Clearing the pending flag before sending stops a later call in the same attempt from sending
	 * again. The method locks the activity, the same monitor used by the flag writes in
	 * onResponse2 and the callbacks, so the check and the reset happen as one step.
	 */
	private synchronized void sendChangePasswordIfReady(boolean requested) {
		if (requested) {
			changeRequestPending = true;
		}
		if (changeRequestPending && changePinResultReady && confirmPinResultReady) {
			changeRequestPending = false;
			RequestMessageBuilder.getInstance().requestChangePasswordForAccount(PinEncryptor.getInstance().getEncryptChangePinForAM_oldAndNew()
					, PinEncryptor.getInstance().getEncryptChangePinForAM_confirm(), TradeSessionManager.getInstance().getClientAccCode());
		}
	}
	
	/**
	 * Readiness flags for the two encryption results and for the pending send. Every read and
	 * write holds the activity's lock.
	 */
	private boolean changePinResultReady;
	private boolean confirmPinResultReady;
	private boolean changeRequestPending;
	
	/**
	 * Trimmed inputs saved on each submit and read by the delayed steps. They keep the last
	 * submitted values until the next tap.
	 */
	String oldPassword;
	String newPassword;
	String confirmPassword;

}
