/*
 * Builds the login screen, sends the credentials and routes each reply to the next step. A login
 * button click reads the two text boxes and calls authenticateClient on a worker thread. Replies
 * arrive through onResponse2 because notifyAllChildWillAppear registers this fragment as the
 * TradeSessionManager callback, and notifyAllChildWillHidden unregisters it. An authentication
 * reply can open the nested LoginPasswordDialogFragment, which asks for an SMS, email, token or
 * partial-password code, or asks the user to set up a second password. Whichever path succeeds
 * ends in goToNextScreen, which saves the username if the setting is on, clears the form and
 * starts the next activity. The dialog reaches back into this fragment through static fields that
 * newInstance sets.
 */
package hk.com.lanberel.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentCallbacks;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.net.RequestMessageBuilder;
import hk.com.lanberel.net.RequestPacket;
import hk.com.lanberel.net.ResponseListener;
import hk.com.lanberel.net.TradeSessionManager;
import hk.com.lanberel.quote.AppLanguage;
import hk.com.lanberel.quote.AppSettings;
import hk.com.lanberel.quote.ThemeManager;
import hk.com.lanberel.res.R;
import hk.com.lanberel.ui.BorderDrawable;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.activity.DisclaimerActivity;
import hk.com.lanberel.ui.activity.ResetPasswordActivity;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.client_2nd_auth_response;
import hk.com.lanberel.xml.model.client_auth_response;
import hk.com.lanberel.xml.model.response;

import java.util.ArrayList;

/**
 * Both a screen fragment and the response listener for the trade session; it only receives replies
 * while it is registered in notifyAllChildWillAppear.
 */
public class LoginFragment extends ExtendedFragment implements FragmentCallbacks.FragmentListener, ResponseListener {

	/**
	 * Holds the second-step dialog once one has been created. While it is non-null, goToNextScreen
	 * clears and dismisses it, and notifyAllChildWillAppear stops restoring the saved username.
	 */
	DialogFragment dialogFragment;

	/**
	 * Fully qualified name of the activity to open after login. When it is null, goToNextScreen
	 * keeps DisclaimerActivity as the target.
	 */
	protected String nextActivityClassName = null;
	/**
	 * Passed on to the next activity under DisclaimerActivity.loginSuccessActivityClassKey, and
	 * only when it is non-null.
	 */
	protected String extraValue = null;

	public LoginFragment() {
		super();
	}

	/**
	 * Sets the post-login target and its extra; either one may be null, which selects the defaults
	 * in goToNextScreen.
	 */
	public LoginFragment(String className, String extraValue) {
		this.nextActivityClassName = className;
		this.extraValue = extraValue;
	}

	public int getLayoutResourceId() {
		return R.layout.login_fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The view is already inflated at this point, so getView() lookups succeed here and in the
		// click listeners created below.
		EditText _usernameEditBox = (EditText) this.getView().findViewById(R.id.login_username);
		this.getView().findViewById(R.id.login_password);
		_usernameEditBox.setText("demo_user");

		// Setup Login button
		Button _loginButton = (Button) this.getView().findViewById(R.id.login_button);
		Button _resetPasswordButton = (Button) this.getView().findViewById(R.id.reset_password_button);
		// This AppSettings comes from the marketinfo package, not from the quote AppSettings used
		// elsewhere in this class. INVISIBLE keeps the button's space in the layout instead of
		// collapsing it.
		if (hk.lanberel.ketradepro.marketinfo.AppSettings.getInstance().getReset_password_appear()) {
			_resetPasswordButton.setVisibility(View.VISIBLE);
		} else {
			_resetPasswordButton.setVisibility(View.INVISIBLE);
		}

		// The click handler reads both fields when it runs, not when it is set up, so the latest
		// typed text is always the one sent.
		_loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					EditText _usernameEditBox = (EditText) getView().findViewById(R.id.login_username);
					EditText _passwordEditBox = (EditText) getView().findViewById(R.id.login_password);

					final String username = _usernameEditBox.getText().toString();
					final String password = _passwordEditBox.getText().toString();

					// Authentication runs off the UI thread, and the click handler does not wait
					// for it. The result comes back later through onResponse2, which hides nothing
					// itself; the next screen or dialog follows from it.
					Thread loginThread = new Thread(new Runnable() {
						@Override
						public void run() {
							RequestMessageBuilder.getInstance().authenticateClient(username, password);
						}
					});

					java.lang.StringBuilder builder = new java.lang.StringBuilder("LoginFragment ");
					builder.append("getUIContext : ").append(TradeSessionManager.getInstance().getUIContext());

					builder = new java.lang.StringBuilder("LoginFragment ");
					builder.append("getCallback : ").append(TradeSessionManager.getInstance().getCallback());

					builder = new java.lang.StringBuilder("LoginFragment ");
					builder.append("getSecondCallback : ").append(TradeSessionManager.getInstance().getSecondCallback());

					((ExtendedActivity) getActivity()).showProgress();

					// Progress is shown before the thread starts, so the indicator is up before
					// any reply can arrive. Any exception in this block is only printed, which
					// leaves the user on the login form.
					loginThread.start();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// add onClickListener to the reset password button
		_resetPasswordButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The reset-password screen is opened with back navigation shown and the left
				// drawer button hidden, set through the extras below.
				Intent resetPasswordIntent = new Intent(LoginFragment.this.getActivity(), ResetPasswordActivity.class);

				resetPasswordIntent.putExtra(ActionBarFragment.backButtonVisibleExtra, true);

				resetPasswordIntent.putExtra(ActionBarFragment.backImageButtonVisibleExtra, true);

				resetPasswordIntent.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);

				startActivity(resetPasswordIntent);
			}

		});

	}

	@Override
	public void onStart() {
		super.onStart();
		Bundle args = this.getArguments();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Replaces each plain-colour background among the header, both buttons and the button row with
	 * a BorderDrawable. A background that is not a ColorDrawable is left as it is.
	 */
	@Override
	public void initViews() {
		TextView headerTextView = (TextView) getView().findViewById(R.id.login_header);
		Button loginButton = (Button) getView().findViewById(R.id.login_button);
		Button resetPasswordButton = (Button) getView().findViewById(R.id.reset_password_button);
		ViewGroup loginButtonLayout = (ViewGroup) getView().findViewById(R.id.login_button_layout);

		java.lang.StringBuilder str = new java.lang.StringBuilder();
		str.append("LoginFragment ").append("_headerTextView : ").append(headerTextView);
		str = new java.lang.StringBuilder();
		str.append("LoginFragment ").append("_loginButton : ").append(loginButton);
		str = new java.lang.StringBuilder();
		str.append("LoginFragment ").append("_resetPasswordButton : ").append(resetPasswordButton);
		str = new java.lang.StringBuilder();
		str.append("LoginFragment ").append("_loginButtonLayout : ").append(loginButtonLayout);

		Drawable loginButtonDrawable = loginButton.getBackground();
		// The login button keeps its own colour: the fill is the colour read from its existing
		// background.
		if (loginButtonDrawable instanceof ColorDrawable) {
			ColorDrawable ecd = (ColorDrawable) loginButtonDrawable;
			int transA = ecd.getColor();
			str = new java.lang.StringBuilder("");
			str.append("LoginFragment ").append("_loginButton ").append("argb");
			str.append(Color.alpha(transA)).append(" ");
			str.append(Color.red(transA)).append(" ");
			str.append(Color.green(transA)).append(" ");
			str.append(Color.blue(transA));

			BorderDrawable borderDrawable = new BorderDrawable();
			borderDrawable.setFillColor(transA);
			loginButton.setBackgroundDrawable(borderDrawable);
		}

		// The reset button is handled the same way as the login button, so a layout colour change
		// carries over to it.
		Drawable resetPasswordBtnDrawable = resetPasswordButton.getBackground();
		if (resetPasswordBtnDrawable instanceof ColorDrawable) {
			ColorDrawable ecd = (ColorDrawable) resetPasswordBtnDrawable;
			int transA = ecd.getColor();
			str = new java.lang.StringBuilder("");
			str.append("LoginFragment ").append("_resetPasswordButton ").append("argb");
			str.append(Color.alpha(transA)).append(" ");
			str.append(Color.red(transA)).append(" ");
			str.append(Color.green(transA)).append(" ");
			str.append(Color.blue(transA));

			BorderDrawable borderDrawable = new BorderDrawable();
			borderDrawable.setFillColor(transA);
			resetPasswordButton.setBackgroundDrawable(borderDrawable);
		}

		// Unlike the buttons, the button row ignores its own colour and uses the theme's control
		// colour as the fill.
		Drawable loginButtonLayoutDrawable = loginButtonLayout.getBackground();
		if (loginButtonLayoutDrawable instanceof ColorDrawable) {
			ColorDrawable ecd = (ColorDrawable) loginButtonLayoutDrawable;
			int transA = ecd.getColor();
			str = new java.lang.StringBuilder("");
			str.append("LoginFragment ").append("_loginButtonLayout ").append("argb");
			str.append(Color.alpha(transA)).append(" ");
			str.append(Color.red(transA)).append(" ");
			str.append(Color.green(transA)).append(" ");
			str.append(Color.blue(transA));

			BorderDrawable borderDrawable = new BorderDrawable();
			borderDrawable.setFillColor(ThemeManager.getInstance().getControlColor());
			loginButtonLayout.setBackgroundDrawable(borderDrawable);
		}

		// The header uses the theme's main colour. Its edge flags are set so that only the first
		// two edges are drawn.
		Drawable headerTextViewDrawable = headerTextView.getBackground();
		if (headerTextViewDrawable instanceof ColorDrawable) {
			ColorDrawable ecd = (ColorDrawable) headerTextViewDrawable;
			int transA = ecd.getColor();
			str = new java.lang.StringBuilder("");
			str.append("LoginFragment ").append("_headerTextView ").append("argb");
			str.append(Color.alpha(transA)).append(" ");
			str.append(Color.red(transA)).append(" ");
			str.append(Color.green(transA)).append(" ");
			str.append(Color.blue(transA));

			BorderDrawable borderDrawable = new BorderDrawable();
			borderDrawable.setFillColor(ThemeManager.getInstance().getMainColor());
			borderDrawable.setEdges(true, true, false, false);
			headerTextView.setBackgroundDrawable(borderDrawable);
		}

	}

	/**
	 * Called when the screen becomes visible. It makes this fragment the target for session
	 * replies and sets its activity as the UI context.
	 */
	@Override
	public final void notifyAllChildWillAppear() {
		TradeSessionManager.getInstance().setCallback(this);
		TradeSessionManager.getInstance().setUIContext((ExtendedActivity) getActivity());
		// Restores the saved username only while no dialog has been assigned, so the fields are
		// not reset while a second-step dialog is in use.
		if (dialogFragment == null) {
			restoreSavedUsername();
		}
	}

	/**
	 * Undoes the registration, so replies that arrive while the screen is hidden do not reach this
	 * fragment. It also detaches the checkbox listener, which restoreSavedUsername attaches again.
	 */
	@Override
	public final void notifyAllChildWillHidden() {
		TradeSessionManager.getInstance().setCallback(null);
		TradeSessionManager.getInstance().setUIContext(null);

		// The null check lets layouts without the save-username checkbox skip this step.
		CheckBox saveUsernameCheckBox = (CheckBox) this.getView().findViewById(R.id.save_username_checkbox);
		if (saveUsernameCheckBox != null) {
			saveUsernameCheckBox.setOnCheckedChangeListener(null);
		}

	}

	/**
	 * Dispatches on the concrete reply type. Only three types are handled; any other type, or a
	 * null reply, leaves the screen unchanged. errorCode is not read.
	 */
	@Override
	public final void onResponse2(RequestPacket originalRequestPacket, final XMLApiResponseMessage responseObj,
			int errorCode) {
		java.lang.StringBuilder str = new java.lang.StringBuilder();
		str.append("LoginFragment : onClick ").append("messageReceviedForRequest : ").append(responseObj);
		// Handling login stuff : start=======================
		if (responseObj != null) {
			if (responseObj instanceof client_auth_response) {
				final client_auth_response _responseCast = (client_auth_response) responseObj;
				// An authentication reply with an empty or missing account code is ignored, with
				// no dialog and no navigation.
				if (_responseCast.client_acc_code != null && _responseCast.client_acc_code.length() > 0) {
					if (_responseCast.shouldPromotFor2ndPasswordAuthDialog()) {
						str = new java.lang.StringBuilder("getSecond_pwd_hints(_responseCast)");
						str.append(_responseCast.getSecond_pwd_hints());

						// Chooses the dialog mode in a fixed priority: SMS, then email, then
						// second password, then token. When none applies, AUTH_INVALID is chosen,
						// which makes the dialog show the second-password setup layout instead.
						dialogFragment = LoginPasswordDialogFragment.newInstance(
								_responseCast.shouldUseSMSAuthCode() ? LoginPasswordDialogFragment.AUTH_SMS
										: _responseCast.shouldUseEmailAuthCode() ? LoginPasswordDialogFragment.AUTH_EMAIL
												: _responseCast.shouldUse2ndPasswordAuth() ? LoginPasswordDialogFragment.AUTH_PASSWORD
														: _responseCast.shouldUseTokenAuth() ? LoginPasswordDialogFragment.AUTH_TOKEN
																: LoginPasswordDialogFragment.AUTH_INVALID, _responseCast
										.getSecond_pwd_hints(), this);
						// The dialog cannot be cancelled with back, so the user must leave it
						// through one of its buttons.
						dialogFragment.setCancelable(false);
						dialogFragment.show(this.getFragmentManager(), "dialog");
					} else {// go to next screen
						// Without a second step, navigation also requires the session manager to
						// report that the user is logged in.
						if (TradeSessionManager.getInstance().isLoggedIn()) {
							this.goToNextScreen();
						}
					}
				}
			} else if (responseObj instanceof client_2nd_auth_response) {
				// A second-step reply moves on only when it reports success and the session is
				// logged in. A failed reply leaves the dialog open for another try.
				if (((client_2nd_auth_response) responseObj).is2ndAuthSuccess()) {
					if (TradeSessionManager.getInstance().isLoggedIn()) {
						this.goToNextScreen();
					}
				}
			} else if (responseObj instanceof response) {
				// first login 2nd password set up
				response _responseCast = (response) responseObj;
				str = new java.lang.StringBuilder();
				str.append("-------------------- MyResponse : 2nd pw set up success ?? : ").append(_responseCast.type);
				// A generic reply counts as success only when its status is exactly "0" and its
				// type field is "response". A null status is treated as failure.
				if (_responseCast.getStatus() != null && _responseCast.getStatus().equals("0")) {
					if (TradeSessionManager.getInstance().isLoggedIn()) {
						if ("response".equals(_responseCast.type)) {
							str = new java.lang.StringBuilder();
							str.append("-------------------- MyResponse : 2nd pw set up success , login succeeded?? : ")
									.append(_responseCast.type);
							this.goToNextScreen();
						}
					}
				}
			}
		}
		// Handling login stuff : end=========================
	}

	@Override
	public final void onConnectionLost() {

	}

	/**
	 * DisclaimerActivity is the default target. A nextActivityClassName that cannot be loaded is
	 * only printed and leaves the default intent in place. The username is saved before the
	 * target is chosen.
	 */
	protected void goToNextScreen() {
		Intent nextActivityIntent = new Intent(this.getActivity(), DisclaimerActivity.class);

		// The username is stored here, before the fields are cleared below. Moving the clearing
		// step above this one would save an empty name.
		if (AppSettings.getInstance().getSaveUsernameSetting()) {
			EditText _usernameEditBox = (EditText) this.getView().findViewById(R.id.login_username);
			if (_usernameEditBox != null) {// save the username if the
											// checkbox is checked
				AppSettings.getInstance().setSavedUsername(_usernameEditBox.getText().toString());
			}
		}

		if (nextActivityClassName != null) {
			try {
				try {
					// Loads the class by name from the string. On success it replaces the default
					// DisclaimerActivity intent; on any failure the default stays.
					Class<?> c = java.lang.Class.forName(nextActivityClassName);
					nextActivityIntent = new Intent(this.getActivity(), c);

				} catch (Exception e) {
					e.printStackTrace();
				}

			} finally {
			}
		}

		// When a dialog was used, both fields are cleared and the saved username is put back
		// before the dialog is dismissed.
		if (dialogFragment != null) {
			EditText _usernameEditBox = (EditText) this.getView().findViewById(R.id.login_username);
			_usernameEditBox.setText("");

			EditText _passwordEditBox = (EditText) this.getView().findViewById(R.id.login_password);
			_passwordEditBox.setText("");

			restoreSavedUsername();

			dialogFragment.dismiss();
		}

		// The next screen starts with every action-bar navigation button hidden.
		nextActivityIntent.putExtra(ActionBarFragment.rightDrawerButtonVisibleExtra, false);
		nextActivityIntent.putExtra(ActionBarFragment.backButtonVisibleExtra, false);
		nextActivityIntent.putExtra(ActionBarFragment.backImageButtonVisibleExtra, false);
		nextActivityIntent.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);

		// The disclaimer URL and its extra come from the session's user settings and are added
		// whatever the target activity is.
		nextActivityIntent.putExtra(DisclaimerActivity.contentUrlKey, TradeSessionManager.getInstance().getUserSetting().getMobileDisclaimerURL());
		nextActivityIntent.putExtra(DisclaimerActivity.contentUrlExtraKey, TradeSessionManager.getInstance().getUserSetting().getMobileDisclaimerURLExtra());

		if (extraValue != null) {
			try {
				nextActivityIntent.putExtra(DisclaimerActivity.loginSuccessActivityClassKey, extraValue);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Nothing here finishes the hosting activity, so the login screen stays on the back stack.
		startActivity(nextActivityIntent);
	}

	/**
	 * Fills the username field from AppSettings when saving is on and clears it when saving is
	 * off. It then syncs the checkbox to the setting and makes later toggles write straight back
	 * to AppSettings.
	 */
	final void restoreSavedUsername() {

		CheckBox saveUsernameCheckBox = (CheckBox) this.getView().findViewById(R.id.save_username_checkbox);
		EditText _usernameEditBox = (EditText) this.getView().findViewById(R.id.login_username);
		// Without the checkbox the whole step is skipped, including the username fill.
		if (saveUsernameCheckBox != null) {
			// restore settings
			java.lang.StringBuilder str = new java.lang.StringBuilder();
			str.append("getSaveUsernameSetting : ").append(AppSettings.getInstance().getSaveUsernameSetting());

			if (AppSettings.getInstance().getSaveUsernameSetting()) {
				if (_usernameEditBox != null) {
					_usernameEditBox.setText(AppSettings.getInstance().getSavedUsername());
				}
			} else {
				if (_usernameEditBox != null) {
					_usernameEditBox.setText("");
				}
			}

			// The checked state is set before the listener is attached, so this setChecked call
			// does not write the setting back.
			saveUsernameCheckBox.setChecked(AppSettings.getInstance().getSaveUsernameSetting());
			// add listener
			saveUsernameCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					AppSettings.getInstance().setSaveUsernameSetting(isChecked);
				}
			});
		}
	}

	/**
	 * A modal dialog for the second login step, in one of two layouts. AUTH_INVALID shows the
	 * second-password setup form; any other type shows the code-entry form with one block visible.
	 */
	public static final class LoginPasswordDialogFragment extends DialogFragment {

		/**
		 * Mode codes passed to newInstance. Only the value 0 selects the setup layout, and values
		 * 1 to 4 each reveal one input block.
		 */
		private static final int AUTH_INVALID = 0;
		private static final int AUTH_SMS = 1;
		private static final int AUTH_EMAIL = 2;
		private static final int AUTH_PASSWORD = 3;
		private static final int AUTH_TOKEN = 4;

		/**
		 * A reference string shown in the partial-password prompt. Indices 0 to 5 match digit
		 * positions 1 to 6, and indices 6 and 7 match the two letter positions in reverse order.
		 */
		private static final String _secondAuthRefNumController = "d7Ab1283";

		/**
		 * These three are static, so every instance shares them and the most recent newInstance
		 * call decides the mode, hints and parent for all of them.
		 */
		static int pwdAuthType;

		static LoginFragment parentFragment;

		static String digitPositions;

		Button submitButton;

		View dialogView;

		ArrayList<String> digitInfo;

		ArrayList<String> digitAnswers;

		ArrayList<Integer> answerIndexes;

		public LoginPasswordDialogFragment() {

		}

		/**
		 * Stores the mode, the position hints and the parent in the statics before building the
		 * dialog. It also sets the parent as the target fragment, which onCreateDialog reads back.
		 */
		public static LoginPasswordDialogFragment newInstance(int rndPwdAuthType, String rndDigitPositions,
				LoginFragment rndParentFragment) {

			pwdAuthType = rndPwdAuthType;

			parentFragment = rndParentFragment;

			digitPositions = rndDigitPositions;

			LoginPasswordDialogFragment screenshotDialog = new LoginPasswordDialogFragment();
			screenshotDialog.setTargetFragment(rndParentFragment, 0);
			Bundle args = new Bundle();
			screenshotDialog.setArguments(args);
			return screenshotDialog;
		}

		/**
		 * Builds the dialog window by hand: no title, a transparent background, wrapped size and a
		 * dimmed backdrop. The content is chosen from pwdAuthType.
		 */
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			parentFragment = (LoginFragment) getTargetFragment();
			java.lang.StringBuilder str = new java.lang.StringBuilder();
			str.append("rnd").append(pwdAuthType);
			boolean hasFailedAttempt = false;
			// Only AUTH_INVALID leads to the setup layout; every other value uses the code-entry
			// layout inflated below.
			if (pwdAuthType == AUTH_INVALID) {
				hasFailedAttempt = true;
			}
			Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_DeviceDefault_Dialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			dialogView = getActivity().getLayoutInflater().inflate(R.layout.second_auth_dialog, null);

			if (hasFailedAttempt) {
				// second password setup

				dialogView = getActivity().getLayoutInflater().inflate(R.layout.second_password_setup_dialog, null);

				Button testBtn = (Button) dialogView.findViewById(R.id.second_password_skip_button);

				// When the server forces setup, the skip button is hidden, but it keeps its place
				// in the layout.
				Boolean shouldSetUp2ndPw = TradeSessionManager.getInstance().getClientAuthResponse()
						.shouldForceToSetupSetup2ndPassword();
				if (shouldSetUp2ndPw) {
					testBtn.setVisibility(View.INVISIBLE);
				} else {
					testBtn.setVisibility(View.VISIBLE);
				}

				Button setupLaterBtn = (Button) dialogView.findViewById(R.id.second_password_later_button);

				Button resetBtn = (Button) dialogView.findViewById(R.id.second_password_reset_button);

				Button setupNowBtn = (Button) dialogView.findViewById(R.id.second_password_submit_button);

				// Skip dismisses the dialog and moves on through the parent's goToNextScreen
				// without setting a password.
				testBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
						parentFragment.goToNextScreen();
					}

				});

				// Later only dismisses the dialog; it neither navigates nor ends the session.
				setupLaterBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}

				});

				resetBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						EditText regPwTF1 = (EditText) dialogView.findViewById(R.id.second_password_new);
						EditText regPwTF2 = (EditText) dialogView.findViewById(R.id.second_password_confirm);
						regPwTF1.setText("");
						regPwTF2.setText("");
					}

				});

				// Checks both fields against the same rules, in this order: too short (under 8),
				// too long (over 16), then mismatch. For example, lengths 7 and 20 report too
				// short. Only input that passes all three is sent.
				setupNowBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						EditText regPwTF1 = (EditText) dialogView.findViewById(R.id.second_password_new);
						EditText regPwTF2 = (EditText) dialogView.findViewById(R.id.second_password_confirm);
						String regPwTF1Txt = regPwTF1.getText().toString();
						String regPwTF2Txt = regPwTF2.getText().toString();

						String alertMsg = "";
						boolean shouldAllowSubmit = false;

						if (regPwTF1Txt.length() < 8 || regPwTF2Txt.length() < 8) {
							alertMsg = getResources().getString(R.string.second_password_too_short);
						} else if (regPwTF1Txt.length() > 16 || regPwTF2Txt.length() > 16) {
							alertMsg = getResources().getString(R.string.second_password_too_long);
						} else if (!regPwTF1Txt.equals(regPwTF2Txt)) {
							alertMsg = getResources().getString(R.string.second_password_mismatch);
						} else {
							shouldAllowSubmit = true;
						}

						// A failed check shows a single alert that cannot be cancelled, and its OK
						// button simply closes it. The setup dialog stays open.
						if (!shouldAllowSubmit) {
							AlertDialog.Builder builder = new AlertDialog.Builder(dialogView.getContext());
							builder.setTitle(R.string.second_password_alert_title);
							builder.setMessage(alertMsg).setCancelable(false)
									.setPositiveButton(getResources().getString(R.string.second_password_alert_ok), new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {

										}

									});

							builder.create().show();
						}

						// Sends the new password and shows progress. The dialog stays open until a
						// reply leads to goToNextScreen.
						if (shouldAllowSubmit) {
							java.lang.StringBuilder str = new java.lang.StringBuilder();
							str.append("regPwTF1.getText().toString(): ").append(regPwTF1.getText().toString());
							str = new java.lang.StringBuilder();
							str.append("regPwTF1.getText().toString(): ").append(regPwTF1.getText().toString());
							((ExtendedActivity) LoginPasswordDialogFragment.this.getActivity()).showProgress();
							RequestMessageBuilder.getInstance().requestChangeSecondPassword(regPwTF1.getText().toString());
						}
					}

				});
			} else {
				// 2ndAuth
				View block1 = dialogView.findViewById(R.id.auth_sms_block);
				View block2 = dialogView.findViewById(R.id.auth_email_block);
				View block3 = dialogView.findViewById(R.id.auth_password_block);
				View block4 = dialogView.findViewById(R.id.auth_token_block);

				// All four blocks are hidden first, so that exactly one is shown for a valid type
				// and none is shown otherwise.
				block1.setVisibility(View.GONE);
				block2.setVisibility(View.GONE);
				block3.setVisibility(View.GONE);
				block4.setVisibility(View.GONE);

				if (pwdAuthType == AUTH_SMS) {
					block1.setVisibility(View.VISIBLE);
				} else if (pwdAuthType == AUTH_EMAIL) {
					block2.setVisibility(View.VISIBLE);
				} else if (pwdAuthType == AUTH_PASSWORD) {
					block3.setVisibility(View.VISIBLE);
				} else if (pwdAuthType == AUTH_TOKEN) {
					block4.setVisibility(View.VISIBLE);
				}

				// Runs for every code-entry type, but it does nothing when digitPositions is null.
				populateDigitPrompts();

				Button left_button = (Button) dialogView.findViewById(R.id.auth_cancel_button);
				submitButton = (Button) dialogView.findViewById(R.id.auth_submit_button);
				Button forgotButton = (Button) dialogView.findViewById(R.id.auth_forgot_button);

				Boolean shouldSetUp2ndPw = true;
				if (shouldSetUp2ndPw) {
					forgotButton.setVisibility(View.INVISIBLE);
				} else {
					forgotButton.setVisibility(View.VISIBLE);
				}

				// Cancel clears the parent's fields, puts back the saved username and ends the
				// trade session before closing, so the user has to log in again.
				left_button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						java.lang.StringBuilder str = new java.lang.StringBuilder();
						str.append("left_button 1 ").append(parentFragment);

						str = new java.lang.StringBuilder();
						str.append("left_button 2 ").append(parentFragment.getView());

						str = new java.lang.StringBuilder();
						str.append("left_button 3 ")
								.append(parentFragment.getView().findViewById(R.id.login_username));
						EditText _usernameEditBox = (EditText) parentFragment.getView().findViewById(R.id.login_username);

						_usernameEditBox.setText("");

						EditText _passwordEditBox = (EditText) parentFragment.getView().findViewById(R.id.login_password);
						_passwordEditBox.setText("");

						parentFragment.restoreSavedUsername();
						// restore so timeout here
						TradeSessionManager.getInstance().endSession();
						dismiss();
					}
				});

				// Builds the answer for the current mode and sends it with requestSecondAuth. An
				// unknown mode returns without sending anything or showing progress.
				submitButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String _authAnswer = "";
						// Set auth answer from corresponding pwdAuthType

						if (pwdAuthType == AUTH_SMS) {
							EditText _otpCodeEditBox = (EditText) dialogView.findViewById(R.id.auth_sms_code);
							_authAnswer = _otpCodeEditBox.getText().toString();
						} else if (pwdAuthType == AUTH_EMAIL) {
							EditText _otpCodeEditBox = (EditText) dialogView.findViewById(R.id.auth_email_code);
							_authAnswer = _otpCodeEditBox.getText().toString();
						} else if (pwdAuthType == AUTH_PASSWORD) {

							// Partial-password mode: boxes 1 to 6 take digits and boxes 7 and 8
							// take the two letter positions. The answer is the chosen digits in
							// box order, followed by one letter.
							int[] digitIds = { R.id.auth_digit_1, R.id.auth_digit_2, R.id.auth_digit_3,
									R.id.auth_digit_4, R.id.auth_digit_5, R.id.auth_digit_6, R.id.auth_digit_7,
									R.id.auth_digit_8 };

							int positionCursor = 1;
							// The cursor steps through indices 1, 3 and 5 of digitPositions,
							// matching only the two digit positions, and must meet them in
							// ascending order. If indices 1 and 3 hold 2 and 5, boxes 2 and 5 are
							// read; the cursor then reaches 5 and the test fails.
							for (int i = 0; i < 6; i++) {

								EditText digitEditBox = (EditText) dialogView
										.findViewById(digitIds[i]);

								if (positionCursor < 4) {
									if (i + 1 == Integer.parseInt(digitPositions
											.substring(positionCursor,
													positionCursor + 1))) {
										_authAnswer += digitEditBox.getText().toString();
										positionCursor += 2;

									}
								}

							}

							// A letter position of 1 reads box 8 and any other value reads box 7.
							// This matches which box populateDigitPrompts enabled.
							if (Integer.parseInt(digitPositions.substring(5, 6)) == 1) {
								EditText digitEditBox = (EditText) dialogView
										.findViewById(digitIds[7]);
								_authAnswer += digitEditBox.getText().toString();
							} else {
								EditText digitEditBox = (EditText) dialogView
										.findViewById(digitIds[6]);
								_authAnswer += digitEditBox.getText().toString();
							}

						} else if (pwdAuthType == AUTH_TOKEN) {

							EditText _tokenCodeEditBox = (EditText) dialogView.findViewById(R.id.auth_token_code);
							_authAnswer = _tokenCodeEditBox.getText().toString();

						} else {
							return;
						}

						((ExtendedActivity) getActivity()).showProgress();
						RequestMessageBuilder.getInstance().requestSecondAuth(_authAnswer);

					}
				});
				forgotButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});

			}
			// The colour value has a zero alpha byte, so the window background is fully
			// transparent and only the inflated layout is visible.
			ColorDrawable transparent = new ColorDrawable(0xffffff);
			dialog.getWindow().setBackgroundDrawable(transparent);
			dialog.getWindow().setContentView(dialogView);
			dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			// Dims the activity behind the dialog to 0.8. Adjust-pan keeps the focused box visible
			// above the keyboard.
			WindowManager.LayoutParams bgWindow = dialog.getWindow().getAttributes();
			bgWindow.dimAmount = 0.8f;
			dialog.getWindow().setAttributes(bgWindow);
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			dialog.setCanceledOnTouchOutside(false);
			return dialog;
		}

		/**
		 * Builds the partial-password prompt and enables only the boxes that are asked for. It
		 * needs digitPositions and dialogView to be set.
		 */
		private void populateDigitPrompts() {
			if (digitPositions != null) {

				// Labels are picked by position: six for digits and two for letters.
				ArrayList<String> variableDigitNumbers = new ArrayList<String>();
				variableDigitNumbers.add(getResources().getString(R.string.digit_position_1));
				variableDigitNumbers.add(getResources().getString(R.string.digit_position_2));
				variableDigitNumbers.add(getResources().getString(R.string.digit_position_3));
				variableDigitNumbers.add(getResources().getString(R.string.digit_position_4));
				variableDigitNumbers.add(getResources().getString(R.string.digit_position_5));
				variableDigitNumbers.add(getResources().getString(R.string.digit_position_6));

				ArrayList<String> variableLetters = new ArrayList<String>();
				variableLetters.add(getResources().getString(R.string.letter_position_1));
				variableLetters.add(getResources().getString(R.string.letter_position_2));

				TextView digitPositionsTextView = (TextView) dialogView.findViewById(R.id.auth_digit_prompt);

				// The prompt is assembled as HTML, so the font tags added below show the requested
				// characters in red once Html.fromHtml parses them.
				String audit = getResources().getString(R.string.digit_prompt_header) + " ";

				// digitPositions carries the requested positions at indices 1, 3 and 5
				int pos1 = Integer.parseInt(digitPositions.substring(1, 2)) - 1;
				// The three lists stay aligned by index. Each holds one entry per requested
				// position: its reference-string index, its character, and its label.
				digitInfo = new ArrayList<String>();
				answerIndexes = new ArrayList<Integer>();
				digitAnswers = new ArrayList<String>();
				answerIndexes.add(pos1);
				digitAnswers.add(_secondAuthRefNumController.substring(pos1, pos1 + 1));
				digitInfo.add(variableDigitNumbers.get(pos1));

				int pos2 = Integer.parseInt(digitPositions.substring(3, 4)) - 1;
				answerIndexes.add(pos2);
				digitAnswers.add(_secondAuthRefNumController.substring(pos2, pos2 + 1));
				digitInfo.add(variableDigitNumbers.get(pos2));

				// The letter position is mapped in reverse: value 1 gives index 7 and value 2
				// gives index 6.
				int pos3 = Integer.parseInt(digitPositions.substring(5, 6)) - 1;
				answerIndexes.add(7 - pos3);
				digitAnswers.add(_secondAuthRefNumController.substring(7 - pos3, 7 - pos3 + 1));
				digitInfo.add(variableLetters.get(pos3));

				for (int i = 0; i < digitInfo.size(); i++) {
					java.lang.StringBuilder str = new java.lang.StringBuilder();
					str.append("red == digitInfo").append(digitInfo.get(i));
				}

				for (int i = 0; i < answerIndexes.size(); i++) {
					java.lang.StringBuilder str = new java.lang.StringBuilder();
					str.append("red == digitPWAnswer").append(answerIndexes.get(i));
				}

				// highlight the requested characters of the reference string
				int loopCounter = 0;

				// Walks the first six reference characters and colours one red when it equals the
				// next expected index. Both digit positions are coloured only if they are in
				// ascending order. After two matches the counter points at the letter index, 6 or
				// 7, which no i below 6 can equal.
				for (int i = 0; i < 6; i++) {
					int ans = answerIndexes.get(loopCounter).intValue();

					if (ans == i) {
						loopCounter += 1;
						audit += "<font color='#EE0000'>"
								+ _secondAuthRefNumController.substring(i, i + 1)
								+ "</font>";

						java.lang.StringBuilder str = new java.lang.StringBuilder();
						str.append("red == stringAns.substring(i, i + 1)").append(
										_secondAuthRefNumController.substring(i, i + 1));
					} else {

						java.lang.StringBuilder str = new java.lang.StringBuilder();
						str.append("stringAns.substring(i, i + 1)").append(
								_secondAuthRefNumController.substring(i, i + 1));

						audit += _secondAuthRefNumController.substring(i, i + 1);
					}

				}

				// Handles the last two reference characters separately and colours whichever one
				// equals the letter index.
				for (int i = 0; i < 2; i++) {
					if (answerIndexes.get(2).intValue() == i + 6) {
						audit += "<font color='#EE0000'>"
								+ _secondAuthRefNumController.substring(i + 6, i + 1 + 6)
								+ "</font>";
					} else {
						audit += _secondAuthRefNumController.substring(i + 6, i + 1 + 6);
					}
				}

				audit += getResources().getString(R.string.digit_prompt_positions_intro);

				// Lists the three position labels with a separator between them.
				for (int i = 0; i < 3; i++) {

					if (i != 0) {

						audit += getResources().getString(R.string.digit_prompt_separator);
					}

					// Language code 1 gets extra spaces around the parts of the prompt; other
					// languages join them directly.
					if (AppLanguage.getInstance().getCurrentAppLangauge() == 1) {
						audit += " ";
					}

					audit += digitInfo.get(i);

				}

				if (AppLanguage.getInstance().getCurrentAppLangauge() == 1) {
					audit += " ";
				}
				audit += getResources().getString(R.string.digit_prompt_answers_intro);

				if (AppLanguage.getInstance().getCurrentAppLangauge() == 1) {
					audit += " ";
				}

				// Lists the three expected characters as "first, second and third", using the
				// separator after the first and the last separator after the second.
				for (int i = 0; i < 3; i++) {

					if (AppLanguage.getInstance().getCurrentAppLangauge() == 1) {
						audit += " ";
					}

					audit += digitAnswers.get(i);

					if (i == 0) {
						audit += getResources().getString(R.string.digit_prompt_separator);
					}

					if (i == 1) {
						if (AppLanguage.getInstance().getCurrentAppLangauge() == 1) {
							audit += " ";
						}

						audit += getResources().getString(R.string.digit_prompt_last_separator);

						if (AppLanguage.getInstance().getCurrentAppLangauge() == 1) {
							audit += " ";
						}
					}

				}

				audit += getResources().getString(R.string.digit_prompt_footer);

				digitPositionsTextView.setText(Html.fromHtml(audit));

				// Box and label ids are paired by index, so a change to one array must be matched
				// in the other.
				int[] digitIds = { R.id.auth_digit_1, R.id.auth_digit_2, R.id.auth_digit_3, R.id.auth_digit_4,
						R.id.auth_digit_5, R.id.auth_digit_6, R.id.auth_digit_7, R.id.auth_digit_8 };

				int[] digitLabelIds = { R.id.auth_digit_label_1,
						R.id.auth_digit_label_2, R.id.auth_digit_label_3, R.id.auth_digit_label_4,
						R.id.auth_digit_label_5, R.id.auth_digit_label_6,
						R.id.auth_digit_label_7, R.id.auth_digit_label_8 };

				// Uses the same cursor walk as the submit handler. A digit box is enabled, and its
				// label shown, only when its position is among the requested ones in ascending
				// order.
				int positionCursor = 1;
				for (int i = 0; i < 6; i++) {

					EditText digitEditBox = (EditText) dialogView
							.findViewById(digitIds[i]);

					TextView digitLabel = (TextView) dialogView
							.findViewById(digitLabelIds[i]);

					if (positionCursor < 4 && i + 1 == Integer.parseInt(digitPositions
							.substring(positionCursor,
									positionCursor + 1))) {
						digitEditBox.setEnabled(true);
						digitLabel.setVisibility(View.VISIBLE);
						positionCursor += 2;
					} else {
						digitEditBox.setEnabled(false);
						digitLabel.setVisibility(View.INVISIBLE);
					}

					// On the keyboard, Done submits and Next jumps to the next enabled empty box.
					// Other actions are left to the default handling.
					digitEditBox
							.setOnEditorActionListener(new TextView.OnEditorActionListener() {

								@Override
								public boolean onEditorAction(TextView v,
										int actionId,
										KeyEvent event) {
									if (actionId == EditorInfo.IME_ACTION_DONE) {
										submitButton.performClick();
										return true;
									}

									if (actionId == EditorInfo.IME_ACTION_NEXT) {
										focusNextEmptyField();
										return true;
									}
									return false;
								}
							});

					digitEditBox.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
							// After a single character is typed, focus moves on after a 100 ms
							// delay on the main thread. Any error from the delayed call is
							// ignored.
							if (s.length() == 1) {
								ExtendedApplication.getInstance()
										.postOnMainThread(100L, new Runnable() {

											@Override
											public void run() {
												try {
													focusNextEmptyField();
												} catch (Throwable e) {
												}
											}
										});

							}

						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
						}
					});

				}

				// Of the two letter boxes, only the one chosen by the letter position is enabled;
				// the other is disabled and its label hidden.
				if (Integer.parseInt(digitPositions.substring(5, 6)) == 1) {

					EditText digitEditBox = (EditText) dialogView
							.findViewById(digitIds[7]);

					TextView digitLabel = (TextView) dialogView
							.findViewById(digitLabelIds[7]);

					digitEditBox.setEnabled(true);
					digitLabel.setVisibility(View.VISIBLE);

					EditText digitEditBox2 = (EditText) dialogView
							.findViewById(digitIds[6]);

					TextView digitLabel2 = (TextView) dialogView
							.findViewById(digitLabelIds[6]);
					digitEditBox2.setEnabled(false);
					digitLabel2.setVisibility(View.INVISIBLE);

				} else {
					EditText digitEditBox = (EditText) dialogView
							.findViewById(digitIds[6]);

					TextView digitLabel = (TextView) dialogView
							.findViewById(digitLabelIds[6]);

					digitEditBox.setEnabled(true);
					digitLabel.setVisibility(View.VISIBLE);

					EditText digitEditBox2 = (EditText) dialogView
							.findViewById(digitIds[7]);

					TextView digitLabel2 = (TextView) dialogView
							.findViewById(digitLabelIds[7]);

					digitEditBox2.setEnabled(false);
					digitLabel2.setVisibility(View.INVISIBLE);
				}

			}
		}

		/**
		 * Moves focus forward from the focused box to the first enabled empty box at or after it.
		 * If no box has focus, nothing happens.
		 */
		public void focusNextEmptyField() {
			int[] digitIds = { R.id.auth_digit_1, R.id.auth_digit_2, R.id.auth_digit_3, R.id.auth_digit_4,
					R.id.auth_digit_5, R.id.auth_digit_6, R.id.auth_digit_7, R.id.auth_digit_8 };

			int lastCursor = -1;
			for (int i = 0; i < digitIds.length; i++) {

				EditText digitEditBox = (EditText) dialogView
						.findViewById(digitIds[i]);

				// The focused box is recorded before its own emptiness check, so an empty focused
				// box keeps the focus instead of passing it on.
				if (digitEditBox.isFocused())
					lastCursor = i;

				if (digitEditBox.isEnabled()) {
					if (digitEditBox.getText().toString().length() == 0) {
						// Empty boxes before the focused one are skipped, because lastCursor is
						// still -1 at that point.
						if (lastCursor != -1) {
							digitEditBox.requestFocus();
							break;
						}

					}
				}

			}
		}

	}
}
