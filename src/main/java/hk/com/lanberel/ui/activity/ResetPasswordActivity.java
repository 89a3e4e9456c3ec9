/*
 * Lets the signed-in user change their password and closes itself once the server confirms the
 * change. Tapping the button checks that both fields are filled, asks for confirmation, then shows
 * progress and sends the old and new passwords through RequestMessageBuilder. The reply arrives in
 * onResponse2 only while the screen is resumed, because onResume registers this activity with
 * TradeSessionManager as its callback and UI context and onPause clears both. A status of 0 with a
 * non-empty prompt schedules finish() three seconds later.
 */
package hk.com.lanberel.ui.activity;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentCallbacks;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.net.RequestMessageBuilder;
import hk.com.lanberel.net.RequestPacket;
import hk.com.lanberel.net.ResponseListener;
import hk.com.lanberel.net.TradeSessionManager;
import hk.com.lanberel.quote.UiUtils;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;

public class ResetPasswordActivity extends ExtendedActivity
		implements FragmentCallbacks.FragmentListener, ResponseListener {
	
    /**
     * Key built from the app's package name plus ".BOTTOM_BUTTON_HIDDEN", so each installed build
     * has its own key string.
     */
    public static String bottomButtonHiddenKey  = ExtendedApplication.getAppContext().getPackageName() + ".BOTTOM_BUTTON_HIDDEN";
    private static boolean bottomButtonHidden = false;

    @Override
    public int getLayoutResourceId()    { return AppResources.LayoutIds.activity_reset_password; }
    @Override
    public final boolean handleMessage(final int msgType,final int requestId,final Object showDataObject) { return false; }
    @Override
    public final void initViews() { }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final View resetPasswordLayout = findViewById(AppResources.IdRes.reset_password_layout);
        final Button resetPasswordButton = (Button) findViewById(AppResources.IdRes.reset_password_button);
        final EditText oldPasswordEditText = (EditText) findViewById(AppResources.IdRes.old_password_edit_text);
        final EditText newPasswordEditText = (EditText) findViewById(AppResources.IdRes.new_password_edit_text);

        // The fields are looked up again inside the handler, so the text checked is whatever is in
        // them at tap time.
        resetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ExtendedActivity context = ResetPasswordActivity.this;
                    final EditText oldPasswordEditText = (EditText) context.findViewById(AppResources.IdRes.old_password_edit_text);
                    final EditText newPasswordEditText = (EditText) context.findViewById(AppResources.IdRes.new_password_edit_text);
                    // Only emptiness is checked, so whitespace passes: "  " has length 2 and goes
                    // on to the confirm dialog. If either field is empty, the empty-input message
                    // is shown instead and no request is sent.
                    if (oldPasswordEditText.getText().length() != 0 &&
                            newPasswordEditText.getText().length() != 0) {
                        // The dialog is attached to the application's current activity rather than
                        // to this one directly.
                        UiUtils.getInstance().showConfirmDialog(ExtendedApplication.getCurrentActivity(),
                                getResources().getString(AppResources.StringIds.reset_password_confirm),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Both values are read when the user confirms, not when
                                        // the button was tapped.
                                        final EditText oldPasswordEditText = (EditText) (ResetPasswordActivity.this).findViewById(AppResources.IdRes.old_password_edit_text);
                                        final EditText newPasswordEditText = (EditText) (ResetPasswordActivity.this).findViewById(AppResources.IdRes.new_password_edit_text);
                                        (ResetPasswordActivity.this).showProgress();
                                        RequestMessageBuilder.getInstance();
                                        RequestMessageBuilder.requestResetPassword(oldPasswordEditText.getText().toString(), newPasswordEditText.getText().toString());
                                    }
                                }
                        );
                    } else {
                        UiUtils.getInstance().showMessageDialogById(context, AppResources.StringIds.reset_password_empty_input);
                    }
                } catch (Exception e) {
                    // Any exception in the tap path is printed and swallowed, so the user sees no
                    // dialog and no request is made.
                    e.printStackTrace();
                }
            }
        });

        /*
         * Display Custom Style
         */
	    {
	        // Applies the button's custom background drawable and text colour from resources,
	        // replacing the layout's own styling.
	        Drawable drawable            = getResources().getDrawable(AppResources.DrawableRes.reset_password_button_background);
	        {
	            // Set Background
            	      resetPasswordButton.setBackground(drawable);
	        }
	        {
	            // TextColor
            	      resetPasswordButton.setTextColor(getResources().getColor(AppResources.ColorIds.reset_password_button_text));
	        }
	    }
    }

    @Override
    public void onConnectionLost()  { }
    @Override
    public void onResume()  {
        super.onResume();
        // Registers this screen as the session's response callback and UI context, which is what
        // routes the reset reply to onResponse2.
        TradeSessionManager.getInstance().setCallback(this);
        TradeSessionManager.getInstance().setUIContext(this);
    }

    @Override
    public void onPause()   {
        super.onPause();
        // Clearing both on pause means a reply arriving while the screen is in the background is
        // not delivered here.
        TradeSessionManager.getInstance().setCallback(null);
        TradeSessionManager.getInstance().setUIContext(null);
    }

	@Override
	public final void onResponse2(final RequestPacket packet,
			final XMLApiResponseMessage responseMessage, final int requestId) {
		try {
			
			// Status is parsed as an integer and only 0 counts as success. A null or non-numeric
			// status throws and is caught below, so nothing happens.
			boolean populateMessage = Integer.parseInt(responseMessage.status) == 0;
			
			// Both conditions are required: status "0" with an empty prompt leaves the screen
			// open.
			if (populateMessage && responseMessage.message_prompt != null
					&& responseMessage.message_prompt.length() > 0) {
				
				// Closes the activity 3000 ms later on the main thread; nothing here cancels that
				// post if the user leaves first.
				ExtendedApplication.getInstance().postOnMainThread(3000L, new Runnable() {
					@Override
					public void run()                {
						ResetPasswordActivity.this.finish();
					}
				});
			}
		} catch(final Throwable e) {
			// Catches everything, including parse failures, so a bad response never crashes the
			// screen.
			e.printStackTrace();
		}
	}
	
}
