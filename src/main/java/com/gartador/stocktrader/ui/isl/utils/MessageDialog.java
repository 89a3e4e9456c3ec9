/*
 * Single title-less dialog for the whole process, created lazily on the main activity, that shows
 * a message. getInstance and clearInstance are synchronized so only one instance is held, and
 * clearInstance dismisses it before dropping it. onCreate loads the message from the progress
 * string resource, and each show pushes it into the text view after super.show has built the
 * views.
 */
package com.gartador.stocktrader.ui.isl.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.app.resources.R;
import com.gartador.stocktrader.util.AppContext;

public final class MessageDialog extends Dialog {

	private static MessageDialog instance = null;

	public static synchronized MessageDialog getInstance() {

		if (instance == null) {

			instance = new MessageDialog(AppContext.getInstance().getMainActivity());
		}

		return instance;
	}

	public static synchronized void clearInstance() {

		if (instance != null) {
			instance.dismiss();
		}

		instance = null;
	}

	private String message;
	private TextView messageView;

	private Runnable reshowTask = new Runnable() {
		public void run() {
			if (isShowing()) {
				dismiss();
			}
			show();
		}
	};

	private MessageDialog(Activity activity) {
		super(activity);
	}

	protected final void onCreate(Bundle bundle) {

		// Window features must be requested before content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(bundle);

		setContentView(R.layout.message_dialog);

		messageView = (TextView) this.findViewById(R.id.message_dialog_text);
		message = getContext().getString(R.string.progressMessage);

		this.setCanceledOnTouchOutside(false);
	}

	/**
	 * Left empty so the back key does not close the dialog.
	 */
	public final void onBackPressed() {

	}

	public final String getMessage() {
		return message;
	}

	public final void show() {
		super.show();
		// The first show runs onCreate, so messageView exists only after super.show returns.
		messageView.setText(message);
	}
}
