/*
 * Bridges PIN encryption to JavaScript in a bundled HTML page. A single WebView loads the page
 * once, and the encrypt methods call its functions through javascript: URLs. The page answers by
 * navigating to custom-scheme URLs, which the WebView client catches and hands to the registered
 * PinCallback. Results therefore arrive asynchronously on the callback, never as return values, so
 * setCallback must be called before encrypting. The singleton also holds session strings (keys,
 * passwords, OTP flags, encrypted values) through plain accessors; the encrypt methods take their
 * own arguments and do not read these fields.
 */
package hk.com.lanberel.encryption;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import hk.com.lanberel.ExtendedApplication;

public final class PinEncryptor {

	/**
	 * Receives the ciphertext taken from the URL after the scheme prefix; both methods are invoked
	 * from the WebView client, not directly by the encrypt calls.
	 */
	public interface PinCallback {
		public void onEncryptPinResult(String cipher);

		public void onEncryptChangePinResult(String cipher);
	}

	/**
	 * Only one listener at a time: a later setCallback replaces it, and results that arrive while
	 * it is null are dropped.
	 */
	private PinCallback callback = null;

	/**
	 * Created eagerly when the class is first used, so a current activity must exist at that
	 * moment or the constructor fails.
	 */
	private static PinEncryptor instance = new PinEncryptor();
	private String loginPwd = "";

	private String e2eeSid = "";
	private String publicKey = "";
	private String randomCode = "";
	private String oldPassword = "";
	private String newPassword = "";
	private String confirmNewPassword = "";
	/**
	 * Starts as "Y" while the second-OTP flags start as "N"; posangClientAccCode alone starts as
	 * null rather than an empty string.
	 */
	private String otpSuccess = "Y";
	private String isFirstLogin = "";
	private WebView webView;
	private String secondOTPBackpress = "N";
	private String secondOTPWrongPassword = "N";
	private String secondOTPWrongPasswordError = "";
	private String encryptPinForAM = "";
	private String encryptChangePinForAM_oldAndNew = "";
	private String encryptChangePinForAM_confirm = "";
	private String posangClientAccCode;

	private PinEncryptor() {
		webView = new WebView(ExtendedApplication.getCurrentActivity().getApplicationContext());
		// JavaScript must be on for both the page's functions and the javascript: calls below to
		// run.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("file:///android_asset/client/posang/ame2eea.html");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					if (url.startsWith("encryptchangepinresult://")) {
						if (callback != null) {
							// the change pin result is not passed on
							url.substring("encryptchangepinresult://".length());
						}
					} else if (url.startsWith("encryptpinforam://")) {
						if (callback != null) {
							callback.onEncryptPinResult(url.substring("encryptpinforam://".length()));
						}
					} else if (url.startsWith("encryptchangepinforam://")) {
						if (callback != null) {
							callback.onEncryptChangePinResult(url.substring("encryptchangepinforam://".length()));
						}
					}
				} catch (Throwable throwable) {
				}
				// Returning true for every URL keeps the WebView on the loaded page, so the result
				// URLs never replace it; an exception inside the branches is swallowed and that
				// result is lost.
				return true;
			}
		});

		webView.setVisibility(View.VISIBLE);
	}

	public void setCallback(PinCallback callback) {
		this.callback = callback;
	}

	public static PinEncryptor getInstance() {
		return instance;
	}

	public String getRandom_code() {
		return randomCode;
	}

	public void setRandom_code(String random_code) {
		this.randomCode = random_code;
	}

	// escape a value for use inside a single-quoted JavaScript string
	private static String toJsString(String value) {
		// Backslashes are doubled first so the escapes added afterwards are not escaped again,
		// e.g. it's becomes it\'s; a null value becomes the text null through String.valueOf.
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	public void encryptPinForAM2(String e2eeSid, String publicKey, String randomCode, String pin) {
		StringBuilder sb = new StringBuilder();
		sb.append("--encryptPinForAM (IN): ");
		sb.append(e2eeSid).append("|||");
		sb.append(publicKey).append("|||");
		sb.append(randomCode).append("|||");
		sb.append(pin);

		// Each argument sits inside single quotes, e.g. s1, k, r and PIN 1234 give
		// javascript:encryptPinForAM('s1','k','r','1234'); the cipher comes back later through
		// onEncryptPinResult.
		String jsStr = "javascript:encryptPinForAM('" + toJsString(e2eeSid) + "','" + toJsString(publicKey) + "','"
				+ toJsString(randomCode) + "','" + toJsString(pin) + "')";
		webView.loadUrl(jsStr);
	}

	public void encryptChangePinForAM2(String e2eeSid, String publicKey, String randomCode, String oldPin, String newPin) {
		StringBuilder sb = new StringBuilder();
		sb.append("--encryptChangePinForAM (IN): ");
		sb.append(e2eeSid).append("|||");
		sb.append(publicKey).append("|||");
		sb.append(randomCode).append("|||");
		sb.append(oldPin).append("|||");
		sb.append(newPin);

		String jsStr = "javascript:encryptChangePinForAM('" + toJsString(e2eeSid) + "','" + toJsString(publicKey) + "','"
				+ toJsString(randomCode) + "','" + toJsString(oldPin) + "','" + toJsString(newPin) + "')";
		webView.loadUrl(jsStr);
	}

	public String getOldPassword() {
		return oldPassword;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public String getConfirmNewPassword() {
		return confirmNewPassword;
	}

	public void setConfirmNewPassword(String confirmNewPassword) {
		this.confirmNewPassword = confirmNewPassword;
	}

	public String getE2ee_sid() {
		return e2eeSid;
	}

	public void setE2ee_sid(String e2ee_sid) {
		this.e2eeSid = e2ee_sid;
	}

	public String getPublic_key() {
		return publicKey;
	}

	public void setPublic_key(String public_key) {
		this.publicKey = public_key;
	}

	public String getOtp_success() {
		return otpSuccess;
	}

	public void setOtp_success(String otp_success) {
		this.otpSuccess = otp_success;
	}

	public String getIsFirstLogin() {
		return isFirstLogin;
	}

	public void setIsFirstLogin(String isFirstLogin) {
		this.isFirstLogin = isFirstLogin;
	}

	public String getSecondOTPBackpress() {
		return secondOTPBackpress;
	}

	public void setSecondOTPBackpress(String secondOTPBackpress) {
		this.secondOTPBackpress = secondOTPBackpress;
	}

	public String getSecondOTPWrongPassword() {
		return secondOTPWrongPassword;
	}

	public void setSecondOTPWrongPassword(String secondOTPWrongPassword) {
		this.secondOTPWrongPassword = secondOTPWrongPassword;
	}

	public String getSecondOTPWrongPasswordError() {
		return secondOTPWrongPasswordError;
	}

	public void setSecondOTPWrongPasswordError(String secondOTPWrongPasswordError) {
		this.secondOTPWrongPasswordError = secondOTPWrongPasswordError;
	}

	public String getEncryptPinForAM() {
		return encryptPinForAM;
	}

	public void setEncryptPinForAM(String encryptPinForAM) {
		this.encryptPinForAM = encryptPinForAM;
	}

	public String getEncryptChangePinForAM_oldAndNew() {
		return encryptChangePinForAM_oldAndNew;
	}

	public void setEncryptChangePinForAM_oldAndNew(String encryptChangePinForAM_oldAndNew) {
		this.encryptChangePinForAM_oldAndNew = encryptChangePinForAM_oldAndNew;
	}

	public String getEncryptChangePinForAM_confirm() {
		return encryptChangePinForAM_confirm;
	}

	public void setEncryptChangePinForAM_confirm(String encryptChangePinForAM_confirm) {
		this.encryptChangePinForAM_confirm = encryptChangePinForAM_confirm;
	}

	public String getPosang_client_acc_code() {
		return posangClientAccCode;
	}

	public void setPosang_client_acc_code(String posang_client_acc_code) {
		this.posangClientAccCode = posang_client_acc_code;
	}

	public String getLoginPwd() {
		return loginPwd;
	}

	public void setLoginPwd(String loginPwd) {
		this.loginPwd = loginPwd;
	}
}
