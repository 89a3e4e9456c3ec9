/*
 * Runs the settings screen: language choice, password changes, theme and up/down colour dialogs,
 * product cache clearing, a popup-alert switch and the default order quantity. onActivityCreated
 * wires all listeners, and initViews applies border styles to the same controls.
 * notifyAllChildWillAppear loads the order quantity and language flags, and
 * notifyAllChildWillHidden writes the quantity back. Choices persist through the AppSettings and
 * AppLanguage singletons. A language or theme change also resets caches and restarts background
 * services through applySettingsChange, and a language change then recreates the activity.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentCallbacks;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.TradeHelper;
import hk.com.lanberel.net.TradeSessionManager;
import hk.com.lanberel.quote.AppLanguage;
import hk.com.lanberel.quote.AppSettings;
import hk.com.lanberel.quote.DeviceInfo;
import hk.com.lanberel.quote.ProductMasterCache;
import hk.com.lanberel.quote.ThemeManager;
import hk.com.lanberel.quote.UiUtils;
import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.activity.Change2ndPasswordActivity;
import hk.com.lanberel.ui.activity.ChangePasswordActivity;

import java.util.ArrayList;

public final class SettingsFragment2 extends ExtendedFragment implements
		FragmentCallbacks.FragmentListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the container adds the returned view itself.
		return inflater.inflate(AppResources.LayoutIds.settings_layout, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getActivity();

		// getView() returns the layout inflated in onCreateView, so each lookup here depends on
		// that layout holding these ids.
		final TextView tvSettings = (TextView) getView().findViewById(
				AppResources.IdRes.settings_text);
		final Button buttonEnglish = (Button) getView().findViewById(
				AppResources.IdRes.english_button);
		final Button buttonTc = (Button) getView().findViewById(
				AppResources.IdRes.tc_button);
		final Button buttonSc = (Button) getView().findViewById(
				AppResources.IdRes.sc_button);

		final Button buttonChangePassword = (Button) getView().findViewById(
				AppResources.IdRes.change_password_button);
		final Button button2ndPassword = (Button) getView().findViewById(
				AppResources.IdRes.second_password_button);
		final Button buttonTheme = (Button) getView().findViewById(
				AppResources.IdRes.theme_button);
		final Button buttonUpDownColour = (Button) getView().findViewById(
				AppResources.IdRes.up_down_colour_button);
		final Button buttonClearCache = (Button) getView().findViewById(
				AppResources.IdRes.clear_cache_button);
		final EditText editOrderQty = (EditText) getView().findViewById(
				AppResources.IdRes.order_quantity_edit);
		final TextView tvAppLabel = (TextView) getView().findViewById(
				AppResources.IdRes.app_label_text);

		final Switch swPopupAlertSwitch = ((Switch) getView().findViewById(AppResources.IdRes.popup_alert_switch));
		// The switch starts at the stored value and writes every toggle straight back to
		// AppSettings, so no separate save step exists for it.
		swPopupAlertSwitch.setChecked(AppSettings.getInstance().getComfirmationTimeoutOnOff());

		swPopupAlertSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppSettings.getInstance().setComfirmationTimeoutOnOff(isChecked);
			}
		});

		tvAppLabel.setText(DeviceInfo.getAppLabel());
		// The hidden device-info gesture is wired for every package except the one named here.
		if (!getActivity().getPackageName().equals("hk.com.lanberel.rhb.trade.de")) {

			// Counts quick taps: a release within the double-tap timeout of the previous release
			// adds one, and a slower release restarts at 1. For example, with a 300 ms timeout,
			// releases at 0, 200 and 350 ms count 1, 2 and 3 and open the dialog; a fourth quick
			// release makes 4 and shows nothing.
			tvAppLabel.setOnTouchListener(new View.OnTouchListener() {

				Handler mHandler = new Handler();
				int tapCount = 0;
				long lastTap = 0;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_UP:

						// Clears anything queued on this listener's own handler before each tap is
						// counted.
						mHandler.removeCallbacksAndMessages(null);

						long deltaInMs = System.currentTimeMillis() - lastTap;
						if (deltaInMs < ViewConfiguration.getDoubleTapTimeout()) {
							tapCount = tapCount + 1;
						} else {
							tapCount = 1;

						}
						lastTap = System.currentTimeMillis();

						// Triple tap shows the device information
						if (tapCount == 3) {

							AlertDialog.Builder builder = new AlertDialog.Builder(
									SettingsFragment2.this.getActivity());
							builder.setTitle(ExtendedApplication
									.getAppContext()
									.getResources()
									.getString(
											AppResources.StringIds.device_info_title));
							// The device info is shown in a multi-line edit field of at least four
							// lines rather than as a plain message.
							final EditText input = new EditText(
									SettingsFragment2.this.getActivity());
							input.setSingleLine(false);
							input.setMinLines(4);
							input.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
							input.setText(DeviceInfo.buildDeviceInfo());

							// The dialog cannot be cancelled, so only the Ok button closes it.
							builder.setCancelable(false);
							builder.setView(input);

							builder.setPositiveButton("Ok",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									});
							builder.show();

						}

						break;
					}
					// Returns true for every action, so the label consumes the whole gesture;
					// Android delivers ACTION_UP only to a view that took ACTION_DOWN.
					return true;
				}
			});
		}

		buttonEnglish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Language codes are AppLanguage's: 1 English, 2 traditional and 3 simplified
				// Chinese, each button setting the one it shows. Choosing the current language again does nothing, which
				// avoids a needless cache reset and service restart.
				if (AppLanguage.getInstance().getCurrentAppLangauge() != 1) {
					AppLanguage.getInstance().setCurrentAppLanguage(1);
					updateLanguageFlags(true);
				}
			}
		});

		buttonTc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppLanguage.getInstance().getCurrentAppLangauge() != 2) {
					AppLanguage.getInstance().setCurrentAppLanguage(2);
					updateLanguageFlags(true);
				}
			}
		});

		buttonSc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppLanguage.getInstance().getCurrentAppLangauge() != 3) {
					AppLanguage.getInstance().setCurrentAppLanguage(3);
					updateLanguageFlags(true);
				}
			}
		});

		// The label switches to the login-password text when the auth response supports a
		// second-password update. If there is no auth response, the exception is printed and the
		// default label stays.
		if (buttonChangePassword != null) {

			try {

				if (TradeSessionManager.getInstance().getClientAuthResponse()
						.should2ndPasswordUpdateSupported()) {
					buttonChangePassword
							.setText(getString(AppResources.StringIds.change_login_password));
				}
			} catch (Throwable ex) {
				ex.printStackTrace();
			}

		}

		buttonChangePassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Signed-in users get the password screen with both back buttons shown and the
				// drawer button hidden; signed-out users get a login-required message instead.
				if (TradeSessionManager.getInstance().isLoggedIn()) {

					final Intent intent = new Intent(getActivity(),
							ChangePasswordActivity.class);
					intent.putExtra(ActionBarFragment.backButtonVisibleExtra, true);
					intent.putExtra(ActionBarFragment.backImageButtonVisibleExtra, true);
					intent.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);
					SettingsFragment2.this.startActivity(intent);
				} else {
					UiUtils.getInstance().showMessageDialogById(
							getActivity(), AppResources.StringIds.login_required_message);
				}
			}
		});

		button2ndPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The second-password screen needs both a session and support in the auth
				// response, and each failed check shows its own message.
				if (TradeSessionManager.getInstance().isLoggedIn()) {
					if (TradeSessionManager.getInstance()
							.getClientAuthResponse()
							.should2ndPasswordUpdateSupported()) {
						final Intent intent = new Intent(
								SettingsFragment2.this.getActivity(),
								Change2ndPasswordActivity.class);
						intent.putExtra(ActionBarFragment.backButtonVisibleExtra, true);
						intent.putExtra(ActionBarFragment.backImageButtonVisibleExtra, true);
						intent.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);
						SettingsFragment2.this.startActivity(intent);
					} else {
						UiUtils.getInstance().showMessageDialogById(
								SettingsFragment2.this.getActivity(),
								AppResources.StringIds.second_password_not_supported_message);
					}
				} else {
					UiUtils.getInstance().showMessageDialogById(
							SettingsFragment2.this.getActivity(),
							AppResources.StringIds.login_required_message);
				}
			}
		});

		buttonTheme.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The index is taken when the dialog opens and compared after OK to see whether
				// the choice changed.
				final int selectedIndex = getCurrentThemeSettingChoiceUIIndex();

				Activity activity = SettingsFragment2.this.getActivity();

				String[] themeSettingChoice = getThemeSettingChoiceString();

				AlertDialog.Builder builder = new AlertDialog.Builder(activity);

				// The item click handler is empty: picking an entry only moves the check mark, and
				// nothing is stored until OK.
				builder.setTitle(AppResources.StringIds.theme_setting_title)
						.setSingleChoiceItems(themeSettingChoice,
								selectedIndex,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
									}

								})
						.setPositiveButton(AppResources.StringIds.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {

										AlertDialog alertDialog = (AlertDialog) dialog;
										ListView listView = alertDialog
												.getListView();
										int checkedItemPosition = listView
												.getCheckedItemPosition();
										new StringBuilder(
												"Setting up down color : ")
												.append(checkedItemPosition);
										// Only a changed theme is stored and followed by a cache
										// reset and service restart; pressing OK on the same entry
										// does nothing.
										if (selectedIndex != listView
												.getCheckedItemPosition()) {
											setCurrentThemeSettingChoiceByUIIndex(listView
													.getCheckedItemPosition());
											SettingsFragment2.applySettingsChange();
										}

									}

								})
						.setNegativeButton(AppResources.StringIds.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
									}
								});

				AlertDialog alertDialog = builder.create();

				alertDialog.show();

			}
		});

		buttonUpDownColour.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final Activity activity = SettingsFragment2.this.getActivity();

				// Labels and values come from parallel two-entry arrays, so a list position maps
				// straight to a stored colour value.
				String[] upDownClourSetting = getUpDownColourChoiceString();
				final int selectedIndex = getCurrentUpDownColourChoiceUIIndex();

				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(AppResources.StringIds.up_down_colour_title)
						.setSingleChoiceItems(upDownClourSetting,
								selectedIndex,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
									}

								})
						.setPositiveButton(AppResources.StringIds.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {

										AlertDialog alertDialog = (AlertDialog) dialog;
										ListView listView = alertDialog
												.getListView();
										int checkedItemPosition = listView
												.getCheckedItemPosition();
										new StringBuilder(
												"Setting up down color : ")
												.append(checkedItemPosition);
										// A changed colour is only stored; unlike the theme, it
										// triggers no cache reset or service restart.
										if (selectedIndex != listView
												.getCheckedItemPosition()) {
											setCurrentUpDownloadChoiceByUIIndex(listView
													.getCheckedItemPosition());
										}
									}
								})
						.setNegativeButton(AppResources.StringIds.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
									}
								});

				AlertDialog alertDialog = builder.create();
				alertDialog.show();

			}
		});

		buttonClearCache.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the product master cache, then confirms with a message dialog.
				ProductMasterCache.getInstance().clearAllProductMasterCache();

				UiUtils.getInstance().showMessageDialogById(getActivity(), AppResources.StringIds.cache_cleared_message);

			}
		});

	}

	@Override
	public void onStart() {
		super.onStart();

		Bundle bundle = getArguments();

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void initViews() {
		// Repeats the lookups from onActivityCreated so each control can get a border style; the
		// title gets false, false and every button and the quantity field get true, true, all with
		// -1.
		final TextView tvSettings = (TextView) getView().findViewById(
				AppResources.IdRes.settings_text);
		final Button buttonEnglish = (Button) getView().findViewById(
				AppResources.IdRes.english_button);
		final Button buttonTc = (Button) getView().findViewById(
				AppResources.IdRes.tc_button);
		final Button buttonSc = (Button) getView().findViewById(
				AppResources.IdRes.sc_button);

		final Button buttonChangePassword = (Button) getView().findViewById(
				AppResources.IdRes.change_password_button);
		final Button button2ndPassword = (Button) getView().findViewById(
				AppResources.IdRes.second_password_button);
		final Button buttonTheme = (Button) getView().findViewById(
				AppResources.IdRes.theme_button);
		final Button buttonUpDownColour = (Button) getView().findViewById(
				AppResources.IdRes.up_down_colour_button);
		final Button buttonClearCache = (Button) getView().findViewById(
				AppResources.IdRes.clear_cache_button);
		final EditText editOrderQty = (EditText) getView().findViewById(
				AppResources.IdRes.order_quantity_edit);

		final TextView tvAppLabel = (TextView) getView().findViewById(
				AppResources.IdRes.app_label_text);

		ThemeManager.applyBorderStyle(tvSettings, false, false, -1);
		ThemeManager.applyBorderStyle(buttonEnglish, true, true, -1);
		ThemeManager.applyBorderStyle(buttonTc, true, true, -1);
		ThemeManager.applyBorderStyle(buttonSc, true, true, -1);
		ThemeManager.applyBorderStyle(buttonChangePassword, true, true, -1);
		ThemeManager.applyBorderStyle(button2ndPassword, true, true, -1);
		ThemeManager.applyBorderStyle(buttonTheme, true, true, -1);
		ThemeManager.applyBorderStyle(buttonUpDownColour, true, true, -1);
		ThemeManager.applyBorderStyle(buttonClearCache, true, true, -1);
		ThemeManager.applyBorderStyle(editOrderQty, true, true, -1);
	}

	/**
	 * Shows only the flag for the current language code 1, 2 or 3, and any other code leaves all
	 * three hidden. With reviewTheme true, as after a language button, it then resets caches,
	 * restarts services and recreates the activity.
	 */
	public void updateLanguageFlags(boolean reviewTheme) {
		int currentAppLanguage = AppLanguage.getInstance()
				.getCurrentAppLangauge();

		final ImageView ivEnglish = (ImageView) getView().findViewById(
				AppResources.IdRes.english_flag);
		final ImageView ivTc = (ImageView) getView().findViewById(
				AppResources.IdRes.tc_flag);
		final ImageView ivSc = (ImageView) getView().findViewById(
				AppResources.IdRes.sc_flag);

		ivEnglish.setVisibility(ImageView.INVISIBLE);
		ivTc.setVisibility(ImageView.INVISIBLE);
		ivSc.setVisibility(ImageView.INVISIBLE);

		if (currentAppLanguage == 1) {
			ivEnglish.setVisibility(ImageView.VISIBLE);
		} else if (currentAppLanguage == 2) {
			ivTc.setVisibility(ImageView.VISIBLE);
		} else if (currentAppLanguage == 3) {
			ivSc.setVisibility(ImageView.VISIBLE);
		}

		if (reviewTheme) {
			SettingsFragment2.applySettingsChange();
			// Rebuilt, so the drawer and the pages already made show the chosen language.
			getActivity().recreate();
		}
	}

	/**
	 * Shared by language and theme changes: resets TradeHelper caches first, then starts the
	 * application's background services.
	 */
	static void applySettingsChange() {
		TradeHelper.resetCaches();
		ExtendedApplication.getInstance().startBackgroundServices();
	}

	// Theme Selection Helpers
	public String getUpDownColourChoiceHeader() {
		return ExtendedApplication.getAppContext().getString(
				AppResources.StringIds.up_down_colour_title);
	}

	/**
	 * Entry order must match getUpDownColourChoice, so list position i shows the label for value
	 * i.
	 */
	public String[] getUpDownColourChoiceString() {
		ArrayList<String> list = new ArrayList<String>();
		list.add(ExtendedApplication.getAppContext().getString(
				AppResources.StringIds.up_down_colour_default));
		list.add(ExtendedApplication.getAppContext().getString(
				AppResources.StringIds.up_down_colour_inverted));

		String[] result = list.toArray(new String[list.size()]);
		return result;
	}

	/**
	 * Parallel to getUpDownColourChoiceString: position 0 is the default value and position 1 the
	 * inverted one.
	 */
	public int[] getUpDownColourChoice() {
		int[] result = new int[2];
		result[0] = AppSettings.UP_DOWN_COLOUR_DEFAULT;
		result[1] = AppSettings.UP_DOWN_COLOUR_INVERTED;
		return result;
	}

	/**
	 * Linear search for the position of a stored colour value; returns -1 when no choice matches.
	 */
	private int indexOfUpDownColour(int upDownColour) {
		int result = -1;
		try {
			int[] upDownColourChoice = getUpDownColourChoice();
			for (int i = 0; i < upDownColourChoice.length; i++) {
				if (upDownColourChoice[i] == upDownColour) {
					result = i;
					break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Maps a list position back to its value; a position outside 0..1, such as -1 from a list with
	 * nothing checked, gives -1.
	 */
	private int upDownColourAt(int index) {
		int result = -1;
		try {
			result = getUpDownColourChoice()[index];
		} catch (Exception ex) {
		}
		return result;
	}

	public String getThemeSettingChoiceHeader() {
		return ExtendedApplication.getAppContext().getString(
				AppResources.StringIds.theme_setting_header);
	}

	/**
	 * Label order must match getThemeSettingValues, so position i names theme value i.
	 */
	public String[] getThemeSettingChoiceString() {
		ArrayList<String> list = new ArrayList<String>();
		list.add(ExtendedApplication.getAppContext().getString(
				AppResources.StringIds.theme_set1));
		list.add(ExtendedApplication.getAppContext().getString(
				AppResources.StringIds.theme_set2));

		String[] result = list.toArray(new String[list.size()]);
		return result;
	}

	private static int[] getThemeSettingValues() {
		int[] result = new int[2];
		result[0] = AppSettings.THEME_SET1;
		result[1] = AppSettings.THEME_SET2;
		return result;
	}

	private static int themeSettingAt(int index) {
		int result = -1;
		try {
			result = getThemeSettingValues()[index];
		} catch (Exception ex) {
		}
		return result;
	}

	/**
	 * Falls back to position 0 when the stored value is neither choice, so the dialog always opens
	 * with an item checked.
	 */
	public final int getCurrentUpDownColourChoiceUIIndex() {
		int result = 0;
		int setting = AppSettings.getInstance().getUpDownColourSetting();
		int index = indexOfUpDownColour(setting);
		if (index >= 0) {
			result = index;
		}

		return result;
	}

	public void setCurrentUpDownloadChoiceByUIIndex(int index) {
		// A position outside 0..1 makes upDownColourAt return -1, and that value is passed to
		// setUpDownColourSetting as it is.
		int value = upDownColourAt(index);

		AppSettings.getInstance().setUpDownColourSetting(value);
	}

	/**
	 * Does the same lookup as the colour helpers, written inline: the stored theme value becomes a
	 * list position, with 0 as the fallback.
	 */
	public final int getCurrentThemeSettingChoiceUIIndex() {
		int result = 0;
		int setting = AppSettings.getInstance().getThemeSetting();
		int[] themes = getThemeSettingValues();
		int index = -1;
		for (int i = 0; i < themes.length; i++) {
			if (themes[i] == setting) {
				index = i;
				break;
			}
		}

		if (index >= 0) {
			result = index;
		}

		return result;
	}

	public void setCurrentThemeSettingChoiceByUIIndex(int index) {
		int value = themeSettingAt(index);

		AppSettings.getInstance().setThemeSetting(value);
	}

	@Override
	public void notifyAllChildWillAppear() {

		// Looked up through the activity rather than this fragment's view; the stored quantity is
		// shown as text, so 1000 becomes "1000".
		final EditText editOrderQty = (EditText) getActivity().findViewById(
				AppResources.IdRes.order_quantity_edit);
		editOrderQty.setText(""
				+ AppSettings.getInstance().getDefaultOrderQuantity());

		// false refreshes only the flags, with no reset or recreate, because this runs each time
		// the page appears.
		updateLanguageFlags(false);
	}

	@Override
	public void notifyAllChildWillHidden() {

		EditText editText = (EditText) this.getView().findViewById(
				AppResources.IdRes.order_quantity_edit);
		try {

			// Empty or non-numeric text throws, and the exception is printed; zero or negative
			// numbers are ignored. So "500" is stored, while "0" or "" keeps the previous
			// quantity.
			int value = Integer.parseInt(editText.getText().toString());
			if (value > 0) {
				AppSettings.getInstance().setDefaultOrderQuantity(value);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
