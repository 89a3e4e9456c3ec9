/*
 * Drives the settings screen: it shows the quote-meter counters, the login-dependent account rows
 * and the language, colour and condition-trade choices. Each time the page appears,
 * notifyAllChildWillAppear calls onConnectionLost, which reads the shared TradeSessionManager,
 * AppLanguage and AppSettings singletons and sets the controls to match. In the same pass it
 * restores the checked states before attaching the listeners that write changes back. When
 * securities are enabled, it also requests a credit check and registers itself so onUsageCounts
 * can fill the counters. notifyAllChildWillHidden undoes the registration and detaches the main
 * listeners, so appear and hide calls are expected to come in pairs.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentCallbacks;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.TradeHelper;
import hk.com.lanberel.net.TradeSessionManager;
import hk.com.lanberel.quote.AppLanguage;
import hk.com.lanberel.quote.AppSettings;
import hk.com.lanberel.quote.DeviceInfo;
import hk.com.lanberel.quote.QuoteMeterManager;
import hk.com.lanberel.quote.UiUtils;
import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.res.AppResources.IdRes;
import hk.com.lanberel.res.AppResources.LayoutIds;
import hk.com.lanberel.res.AppResources.StringIds;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.activity.SecChange2ndPasswordActivity;
import hk.com.lanberel.ui.activity.SecChangePasswordActivity;
import hk.com.lanberel.ui.activity.SecWebViewActivity;

import java.util.ArrayList;

/**
 * Acts as a FragmentListener, so the host calls notifyAllChildWillAppear and
 * notifyAllChildWillHidden as the page comes and goes. It also acts as a
 * QuoteMeterManager.UsageCallback to receive the usage counts.
 */
public final class SettingsFragment extends ExtendedFragment implements FragmentCallbacks.FragmentListener, QuoteMeterManager.UsageCallback {
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with attachToRoot false, because the fragment framework adds the returned view
        // to the container itself.
        return inflater.inflate(LayoutIds.fragment_settings, container, false);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The quote-meter section depends only on whether securities are enabled. The values 0 and
        // 8 are View.VISIBLE and View.GONE.
        LinearLayout quoteMeterLayout = (LinearLayout) getView().findViewById(IdRes.quote_meter_layout);
        QuoteMeterManager.getInstance();
        if (QuoteMeterManager.isSecuritiesEnabled()) {
            quoteMeterLayout.setVisibility(0);
            return;
        }
        quoteMeterLayout.setVisibility(8);
        return;
    }

    @Override
    public final void onStart() {
        super.onStart();
        getArguments();
    }

    @Override
    public final void notifyAllChildWillAppear() {
        // Rebuilds the whole screen from the current login state and stored settings on every
        // appearance, so a login or logout made elsewhere is reflected here.
        onConnectionLost();
        QuoteMeterManager.getInstance();
        if (QuoteMeterManager.isSecuritiesEnabled()) {
            // The credit check is requested and this fragment is registered as the usage callback
            // only when securities are enabled. Otherwise the counters are never filled, which
            // matches the hidden quote-meter section.
            QuoteMeterManager.getInstance().requestCreditCheck();
            QuoteMeterManager.getInstance().setUsageCallback(this);
            return;
        }
    }

    @Override
    public final void notifyAllChildWillHidden() {
        // Unregisters first, because onUsageCounts reaches into getView() and must not run once
        // the page is hidden.
        QuoteMeterManager.getInstance().setUsageCallback(null);
        // Views are found through the activity rather than the fragment view. Any exception is
        // printed and swallowed, so a missing view cannot break the hide step.
        try {
            Activity activity = getActivity();
            RadioGroup languageGroup = (RadioGroup) activity.findViewById(IdRes.language_setting_group);
            RadioGroup styleGroup = (RadioGroup) activity.findViewById(IdRes.style_setting_group);
            RadioGroup conditionTradeGroup = (RadioGroup) activity.findViewById(IdRes.condition_trade_setting_group);
            Button changePasswordButton = (Button) activity.findViewById(IdRes.change_password_button);
            Button change2ndPasswordButton = (Button) activity.findViewById(IdRes.change_2nd_password_button);
            // Removing the listeners means that restoring checked states on the next appearance
            // cannot fire the handlers that save settings or recreate the activity.
            languageGroup.setOnCheckedChangeListener(null);
            styleGroup.setOnCheckedChangeListener(null);
            conditionTradeGroup.setOnCheckedChangeListener(null);
            changePasswordButton.setOnClickListener(null);
            change2ndPasswordButton.setOnClickListener(null);
            return;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void initViews() {
        getActivity();
    }

    /**
     * Sets visibility, checked states, labels and every listener in a single pass. It is called on
     * each appearance and again after a style or condition-trade change. All of the work sits in
     * one try, so any exception is printed and the remaining steps are skipped.
     */
    final void onConnectionLost() {
        try {
            RadioGroup languageGroup = (RadioGroup) getView().findViewById(IdRes.language_setting_group);
            RadioGroup styleGroup = (RadioGroup) getView().findViewById(IdRes.style_setting_group);
            RadioGroup conditionTradeGroup = (RadioGroup) getView().findViewById(IdRes.condition_trade_setting_group);
            LinearLayout conditionTradeLayout = (LinearLayout) getView().findViewById(IdRes.condition_trade_setting_layout);
            LinearLayout changePasswordLayout = (LinearLayout) getView().findViewById(IdRes.change_password_layout);
            LinearLayout change2ndPasswordLayout = (LinearLayout) getView().findViewById(IdRes.change_2nd_password_layout);
            LinearLayout disclaimerLayout = (LinearLayout) getView().findViewById(IdRes.disclaimer_layout);
            TextView versionText = (TextView) getView().findViewById(IdRes.version_text);
            TextView hostHashText = (TextView) getView().findViewById(IdRes.host_hash_text);
            Button changePasswordButton = (Button) getView().findViewById(IdRes.change_password_button);
            Button change2ndPasswordButton = (Button) getView().findViewById(IdRes.change_2nd_password_button);
            Button disclaimerButton = (Button) getView().findViewById(IdRes.disclaimer_button);
            // The server-setting label appears only while logged out and with manual server
            // selection enabled. This branch never hides it again, so it stays visible for the
            // rest of the view's life.
            if ((!TradeSessionManager.getInstance().isLoggedIn()) && (ExtendedApplication.manualServerEnabled)) {
                TextView serverSettingText = (TextView) getView().findViewById(IdRes.server_setting_text);
                serverSettingText.setVisibility(0);
                // Tapping the label opens a dialog to switch the trade server
                serverSettingText.setOnTouchListener(new View.OnTouchListener() {
                    // Each touch listener keeps its own handler, tap count and last tap time, so
                    // taps on different labels are counted separately.
                    Handler handler = new Handler();
                    int tapCount = 0;
                    long lastTapTime = 0L;

                    @Override
                    public final boolean onTouch(View touchedView, MotionEvent event) {
                        // Only action 1 (ACTION_UP) counts as a tap. Returning true consumes every
                        // event, including the ignored ones.
                        switch (event.getAction()) {
                            case 1:
                                this.handler.removeCallbacksAndMessages(null);
                                // A tap counts as part of a series if it comes within the platform
                                // double-tap timeout of the previous one; otherwise the count
                                // restarts at 1. For example, with a timeout T, taps at 0, T/2 and
                                // T give counts 1, 2, 3, and a tap 2T later resets the count to 1.
                                if (System.currentTimeMillis() - this.lastTapTime < ViewConfiguration.getDoubleTapTimeout()) {
                                    this.tapCount = (1 + this.tapCount);
                                } else {
                                    this.tapCount = 1;
                                }
                                this.lastTapTime = System.currentTimeMillis();
                                // The dialog opens only on the first tap of a series. Quick
                                // follow-up taps raise the count without opening a second dialog.
                                if (this.tapCount == 1) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingsFragment.this.getActivity());
                                    final View dialogView = SettingsFragment.this.getActivity().getLayoutInflater().inflate(LayoutIds.dialog_server_setting, null);
                                    ((TextView) dialogView.findViewById(IdRes.default_server_address_text)).setText(TradeSessionManager.getInstance().getDefaultTradeServerAddress());
                                    builder.setView(dialogView);
                                    builder.setTitle(ExtendedApplication.getAppContext().getResources().getString(StringIds.server_setting_title));
                                    final EditText hostEdit = (EditText) dialogView.findViewById(IdRes.server_host_edit);
                                    final EditText portEdit = (EditText) dialogView.findViewById(IdRes.server_port_edit);
                                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public final void onClick(DialogInterface dialog, int which) {
                                            // Checks the host first, then the port, both trimmed.
                                            // An empty host shows the host message even when the
                                            // port is also empty.
                                            if ((!hostEdit.getText().toString().trim().equals("")) && (!hostEdit.getText().toString().equals(null))) {
                                                if ((!portEdit.getText().toString().trim().equals("")) && (!portEdit.getText().toString().equals(null))) {
                                                    int port;
                                                    try {
                                                        // A port that is not an integer, such as "80a",
                                                        // shows the port message and returns before anything
                                                        // is disconnected, so the current connection is
                                                        // kept.
                                                        port = Integer.parseInt(portEdit.getText().toString().trim());
                                                    } catch (NumberFormatException e) {
                                                        Toast.makeText(SettingsFragment.this.getActivity(), ExtendedApplication.getAppContext().getResources().getString(StringIds.port_empty_message), 0).show();
                                                        return;
                                                    }
                                                    new StringBuilder("Connection changed: ").append(hostEdit.getText().toString()).append(":").append(port);
                                                    // Disconnects before replacing the host and port, so
                                                    // the old session is closed before the new address
                                                    // takes effect.
                                                    TradeSessionManager.getInstance().disconnect();
                                                    TradeSessionManager.getInstance().setConnectionInfo(hostEdit.getText().toString().trim(), port);
                                                    // Saves the host and port in the app's private
                                                    // preferences file, named after the package (mode
                                                    // 0), so the manual server survives restarts. commit
                                                    // writes synchronously before the toast is shown.
                                                    SharedPreferences.Editor editor = ExtendedApplication.getAppContext().getSharedPreferences(ExtendedApplication.getAppContext().getPackageName(), 0).edit();
                                                    editor.putString(AppSettings.lanberelManualDomainKey, hostEdit.getText().toString().trim());
                                                    editor.putInt(AppSettings.lanberelManualPortKey, port);
                                                    editor.commit();
                                                    Toast.makeText(SettingsFragment.this.getActivity(), ExtendedApplication.getAppContext().getResources().getString(StringIds.connection_changed_message), 0).show();
                                                } else {
                                                    Toast.makeText(SettingsFragment.this.getActivity(), ExtendedApplication.getAppContext().getResources().getString(StringIds.port_empty_message), 0).show();
                                                }
                                            } else {
                                                Toast.makeText(SettingsFragment.this.getActivity(), ExtendedApplication.getAppContext().getResources().getString(StringIds.host_empty_message), 0).show();
                                            }
                                        }
                                    });
                                    // The title colour can only be set after show(), because the
                                    // dialog's views exist only once it is shown. The platform
                                    // title view is found by its resource name
                                    // "android:id/alertTitle".
                                    AlertDialog alertDialog = builder.show();
                                    ((TextView) alertDialog.findViewById(alertDialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null))).setTextColor(SettingsFragment.this.getResources().getColor(AppResources.ColorIds.alert_title_color));
                                }
                                break;
                            default:
                                break;
                        }
                        return true;
                    }
                });
            }
            // While logged in, both password rows are shown, and the condition-trade row is shown
            // only when exchange condition orders are not enabled for the user. While logged out,
            // all three rows are hidden.
            if (TradeSessionManager.getInstance().isLoggedIn()) {
                if (TradeSessionManager.getInstance().getUserSetting().ExchangeConditionOrderEnabled()) {
                    conditionTradeLayout.setVisibility(8);
                } else {
                    conditionTradeLayout.setVisibility(0);
                }
                changePasswordLayout.setVisibility(0);
                change2ndPasswordLayout.setVisibility(0);
            } else {
                conditionTradeLayout.setVisibility(8);
                changePasswordLayout.setVisibility(8);
                change2ndPasswordLayout.setVisibility(8);
            }
            // For one specific package name, the second-password row is always hidden and the
            // disclaimer row follows the login state. For other packages, this method leaves the
            // disclaimer row as the layout set it.
            if (getActivity().getPackageName().equals("hk.com.lanberel.posang.trade")) {
                change2ndPasswordLayout.setVisibility(8);
                if (!TradeSessionManager.getInstance().isLoggedIn()) {
                    disclaimerLayout.setVisibility(8);
                } else {
                    disclaimerLayout.setVisibility(0);
                }
            }
            // Maps the stored language code to a radio position: code 2 to the first child, 3 to
            // the second, and 1 to the third. The language listener writes the same mapping back.
            int language = AppLanguage.getInstance().getCurrentAppLangauge();
            int conditionTradeSetting = AppSettings.getInstance().getConditionTradeSetting();
            int upDownColourSetting = AppSettings.getInstance().getUpDownColourSetting();
            RadioButton radioButton = null;
            if (language == 2) {
                radioButton = (RadioButton) languageGroup.getChildAt(0);
            } else if (language == 3) {
                radioButton = (RadioButton) languageGroup.getChildAt(1);
            } else if (language == 1) {
                radioButton = (RadioButton) languageGroup.getChildAt(2);
            }
            radioButton.setChecked(true);
            // The up/down colour setting picks the first radio for the default scheme and the
            // second for the inverted one.
            if (upDownColourSetting == AppSettings.UP_DOWN_COLOUR_DEFAULT) {
                radioButton = (RadioButton) styleGroup.getChildAt(0);
            } else if (upDownColourSetting == AppSettings.UP_DOWN_COLOUR_INVERTED) {
                radioButton = (RadioButton) styleGroup.getChildAt(1);
            }
            radioButton.setChecked(true);
            // The condition-trade setting picks the first radio for option 20 and the second for
            // the default.
            if (conditionTradeSetting == AppSettings.CONDITION_TRADE_OPTION_20) {
                radioButton = (RadioButton) conditionTradeGroup.getChildAt(0);
            } else if (conditionTradeSetting == AppSettings.CONDITION_TRADE_DEFAULT) {
                radioButton = (RadioButton) conditionTradeGroup.getChildAt(1);
            }
            radioButton.setChecked(true);
            versionText.setText(DeviceInfo.getAppLabel());
            // A triple tap shows the device information in a dialog
            versionText.setOnTouchListener(new View.OnTouchListener() {
                Handler handler = new Handler();
                int tapCount = 0;
                long lastTapTime = 0L;

                @Override
                public final boolean onTouch(View touchedView, MotionEvent event) {
                    switch (event.getAction()) {
                        case 1:
                            this.handler.removeCallbacksAndMessages(null);
                            if (System.currentTimeMillis() - this.lastTapTime < ViewConfiguration.getDoubleTapTimeout()) {
                                this.tapCount = (1 + this.tapCount);
                            } else {
                                this.tapCount = 1;
                            }
                            this.lastTapTime = System.currentTimeMillis();
                            // The dialog opens only when the count is exactly 3. A fourth quick
                            // tap makes it 4 and opens nothing until a slow tap resets the count
                            // to 1.
                            if (this.tapCount == 3) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsFragment.this.getActivity());
                                builder.setTitle(ExtendedApplication.getAppContext().getResources().getString(StringIds.device_info_title));
                                EditText infoEdit = new EditText(SettingsFragment.this.getActivity());
                                infoEdit.setSingleLine(false);
                                infoEdit.setMinLines(4);
                                infoEdit.setImeOptions(0x40000000);
                                // The device details go into a multi-line editable field, so they
                                // can be selected and copied.
                                infoEdit.setText(DeviceInfo.buildDeviceInfo());
                                // The dialog is not cancelable, so only the Ok button closes it.
                                // That button's handler is empty and relies on the dialog's
                                // default dismissal.
                                builder.setCancelable(false);
                                builder.setView(infoEdit);
                                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                AlertDialog alertDialog = builder.show();
                                ((TextView) alertDialog.findViewById(alertDialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null))).setTextColor(SettingsFragment.this.getResources().getColor(AppResources.ColorIds.alert_title_color));
                            }
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });
            // The host-hash label responds to a triple tap only under the same package check as
            // above.
            if (getActivity().getPackageName().equals("hk.com.lanberel.posang.trade")) {
                // A triple tap shows the host hash values in a dialog
                hostHashText.setOnTouchListener(new View.OnTouchListener() {
                    Handler handler = new Handler();
                    int tapCount = 0;
                    long lastTapTime = 0L;

                    @Override
                    public final boolean onTouch(View touchedView, MotionEvent event) {
                        switch (event.getAction()) {
                            case 1:
                                this.handler.removeCallbacksAndMessages(null);
                                if (System.currentTimeMillis() - this.lastTapTime < ViewConfiguration.getDoubleTapTimeout()) {
                                    this.tapCount = (1 + this.tapCount);
                                } else {
                                    this.tapCount = 1;
                                }
                                this.lastTapTime = System.currentTimeMillis();
                                if (this.tapCount == 3) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingsFragment.this.getActivity());
                                    builder.setTitle(ExtendedApplication.getAppContext().getResources().getString(StringIds.host_hash_title));
                                    // The text stays empty when there is no primary hash, and the
                                    // secondary hash is added only after a primary one. For
                                    // example, primary "A" and secondary "B" give "A", then the
                                    // separator string, two newlines, then "B".
                                    String text = "";
                                    if (DeviceInfo.getPrimaryHostHash() != null) {
                                        text = text + DeviceInfo.getPrimaryHostHash();
                                        if (DeviceInfo.getSecondaryHostHash() != null) {
                                            text = text + ExtendedApplication.getAppContext().getResources().getString(StringIds.host_hash_separator) + "\n\n" + DeviceInfo.getSecondaryHostHash();
                                        }
                                    }
                                    EditText infoEdit = new EditText(SettingsFragment.this.getActivity());
                                    infoEdit.setSingleLine(false);
                                    // At least twenty lines are shown, so both hashes are visible
                                    // without resizing the field.
                                    infoEdit.setMinLines(20);
                                    infoEdit.setImeOptions(0x40000000);
                                    infoEdit.setText(text);
                                    builder.setCancelable(false);
                                    builder.setView(infoEdit);
                                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public final void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    AlertDialog alertDialog = builder.show();
                                    ((TextView) alertDialog.findViewById(alertDialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null))).setTextColor(SettingsFragment.this.getResources().getColor(AppResources.ColorIds.alert_title_color));
                                }
                                break;
                            default:
                                break;
                        }
                        return true;
                    }
                });
            }
            // Tapping the whole row opens the same change-password screen as the button below.
            // Every screen opened here shows both back controls and hides the left drawer button.
            getView().findViewById(IdRes.change_password_row).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clickedView) {
                    Intent intent = new Intent(SettingsFragment.this.getActivity(), SecChangePasswordActivity.class);
                    intent.putExtra(ActionBarFragment.backButtonVisibleExtra, true);
                    intent.putExtra(ActionBarFragment.backImageButtonVisibleExtra, true);
                    intent.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);
                    SettingsFragment.this.startActivity(intent);
                }
            });
            disclaimerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clickedView) {
                    Intent intent = new Intent(SettingsFragment.this.getActivity(), SecWebViewActivity.class);
                    intent.putExtra(ActionBarFragment.backButtonVisibleExtra, true);
                    intent.putExtra(ActionBarFragment.backImageButtonVisibleExtra, true);
                    intent.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);
                    // The disclaimer page gets its URL and an extra value from the logged-in
                    // user's settings through the web-view activity's keys.
                    intent.putExtra(SecWebViewActivity.contentUrlKey, TradeSessionManager.getInstance().getUserSetting().getMobileDisclaimerURL());
                    intent.putExtra(SecWebViewActivity.contentUrlExtraKey, TradeSessionManager.getInstance().getUserSetting().getMobileDisclaimerURLExtra());
                    SettingsFragment.this.startActivity(intent);
                }
            });
            changePasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clickedView) {
                    Intent intent = new Intent(SettingsFragment.this.getActivity(), SecChangePasswordActivity.class);
                    intent.putExtra(ActionBarFragment.backButtonVisibleExtra, true);
                    intent.putExtra(ActionBarFragment.backImageButtonVisibleExtra, true);
                    intent.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);
                    SettingsFragment.this.startActivity(intent);
                }
            });
            change2ndPasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clickedView) {
                    // Opens the second-password screen only when the client auth response says
                    // updating it is supported. Otherwise a message dialog is shown and nothing is
                    // opened.
                    if (TradeSessionManager.getInstance().getClientAuthResponse().should2ndPasswordUpdateSupported()) {
                        Intent intent = new Intent(SettingsFragment.this.getActivity(), SecChange2ndPasswordActivity.class);
                        intent.putExtra(ActionBarFragment.backButtonVisibleExtra, true);
                        intent.putExtra(ActionBarFragment.backImageButtonVisibleExtra, true);
                        intent.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);
                        SettingsFragment.this.startActivity(intent);
                        return;
                    }
                    UiUtils.getInstance().showMessageDialogById(SettingsFragment.this.getActivity(), StringIds.second_password_not_supported_message);
                }
            });
            languageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(RadioGroup group, int checkedId) {
                    // The change is acted on only when the reported button is now checked.
                    boolean checked = ((RadioButton) group.findViewById(checkedId)).isChecked();
                    new StringBuilder("radiogroup languageSettingSegmentGroup : ").append(checkedId).append(" ").append(IdRes.language_first_button).append(" ").append(IdRes.language_second_button).append(" ").append(IdRes.language_third_button).append(" ").append(checked);
                    if (checked) {
                        // Inverts the restore mapping: the first button stores 2, the second 3 and
                        // the third 1. Restoring and saving the language therefore agree.
                        if (checkedId == IdRes.language_first_button) {
                            AppLanguage.getInstance().setCurrentAppLanguage(2);
                        } else if (checkedId == IdRes.language_second_button) {
                            AppLanguage.getInstance().setCurrentAppLanguage(3);
                        } else if (checkedId == IdRes.language_third_button) {
                            AppLanguage.getInstance().setCurrentAppLanguage(1);
                        }
                        // The caches are reset and the background services restarted only after
                        // the new language is stored, so both work with the new value.
                        TradeHelper.resetCaches();
                        ExtendedApplication.getInstance().startBackgroundServices();
                        // Rebuilt, so the drawer and the pages already made show the chosen language.
                        getActivity().recreate();
                    }
                }
            });
            styleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(RadioGroup group, int checkedId) {
                    boolean checked = ((RadioButton) group.findViewById(checkedId)).isChecked();
                    new StringBuilder("radiogroup styleSettingSegmentGroup : ").append(checkedId).append(" ").append(IdRes.style_default_button).append(" ").append(IdRes.style_inverted_button).append("  ").append(checked);
                    if (checked) {
                        // Saves the chosen colour scheme through a static setter. The getInstance
                        // call before it is what this method does first, in the same order as
                        // elsewhere.
                        if (checkedId == IdRes.style_default_button) {
                            AppSettings.getInstance();
                            AppSettings.setUpDownColourSetting(AppSettings.UP_DOWN_COLOUR_DEFAULT);
                        } else if (checkedId == IdRes.style_inverted_button) {
                            AppSettings.getInstance();
                            AppSettings.setUpDownColourSetting(AppSettings.UP_DOWN_COLOUR_INVERTED);
                        }
                        // Runs the full refresh again, so the radios and rows reflect the new
                        // setting and the listeners are attached afresh.
                        SettingsFragment.this.onConnectionLost();
                    }
                }
            });
            conditionTradeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (((RadioButton) group.findViewById(checkedId)).isChecked()) {
                        // Option 20 and the default are the only two values this group writes. The
                        // refresh that follows re-checks the matching radio.
                        if (checkedId == IdRes.condition_trade_option_20_button) {
                            AppSettings.getInstance();
                            AppSettings.setConditionTradeSetting(AppSettings.CONDITION_TRADE_OPTION_20);
                        } else if (checkedId == IdRes.condition_trade_default_button) {
                            AppSettings.getInstance();
                            AppSettings.setConditionTradeSetting(AppSettings.CONDITION_TRADE_DEFAULT);
                        }
                        SettingsFragment.this.onConnectionLost();
                    }
                }
            });
            return;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public final void onUsageResult(String result, int code, ArrayList<String> keys, ArrayList<String> values) {
    }

    @Override
    public final void onUsageCounts(int remainingCount, int totalCount, int usedCount) {
        ((TextView) getView().findViewById(IdRes.total_count_text)).setText(String.format("%d", new Object[]{Integer.valueOf(totalCount)}));
        ((TextView) getView().findViewById(IdRes.used_count_text)).setText(String.format("%d", new Object[]{Integer.valueOf(usedCount)}));
        ((TextView) getView().findViewById(IdRes.remaining_count_text)).setText(String.format("%d", new Object[]{Integer.valueOf(remainingCount)}));
    }
}
