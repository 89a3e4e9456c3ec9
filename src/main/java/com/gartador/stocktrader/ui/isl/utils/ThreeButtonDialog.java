/*
 * Single title-less dialog for the whole process, showing a message and three buttons that each
 * post a Runnable to their own Handler. A click disables its button before posting, so that button
 * cannot fire again until a reset. dismissOnUiThread runs resetAndDismissTask on the main
 * activity's UI thread. That task clears the handlers, actions and text, hides and re-enables all
 * three buttons, and then dismisses the dialog.
 */
package com.gartador.stocktrader.ui.isl.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.app.resources.R;
import com.gartador.stocktrader.util.AppContext;

public final class ThreeButtonDialog extends Dialog {

	private static ThreeButtonDialog instance = null;

	public static synchronized ThreeButtonDialog getInstance() {

		if (instance == null) {

			instance = new ThreeButtonDialog(AppContext.getInstance().getMainActivity());
		}

		return instance;
	}

	public static synchronized void clearInstance() {

		// Drops the reference without dismissing, so a dialog that is showing stays up until it is
		// dismissed some other way.
		instance = null;
	}

	private String message;
	private TextView messageView;
	private Button firstButton;
	private Button secondButton;
	private Button thirdButton;
	private Runnable firstAction;
	private Runnable secondAction;
	private Runnable thirdAction;
	private Handler firstHandler;
	private Handler secondHandler;
	private Handler thirdHandler;

	private Runnable dismissTask = new Runnable() {
		public void run() {
			dismissOnUiThread();
		}
	};

	/**
	 * Touches views, so it must run on the UI thread. The buttons end invisible and enabled, ready
	 * to be set up again.
	 */
	private Runnable resetAndDismissTask = new Runnable() {
		public void run() {
			firstHandler = null;
			secondHandler = null;
			thirdHandler = null;
			firstAction = null;
			secondAction = null;
			thirdAction = null;
			message = "";
			messageView.setText("");
			firstButton.setVisibility(View.INVISIBLE);
			secondButton.setVisibility(View.INVISIBLE);
			thirdButton.setVisibility(View.INVISIBLE);
			firstButton.setEnabled(true);
			secondButton.setEnabled(true);
			thirdButton.setEnabled(true);

			dismiss();
		}
	};

	private ThreeButtonDialog(Activity activity) {
		super(activity);
	}

	protected final void onCreate(Bundle bundle) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(bundle);
		setContentView(R.layout.three_button_dialog);

		firstButton = (Button) this.findViewById(R.id.three_button_dialog_first);
		secondButton = (Button) this.findViewById(R.id.three_button_dialog_second);
		thirdButton = (Button) this.findViewById(R.id.three_button_dialog_third);

		messageView = (TextView) this.findViewById(R.id.three_button_dialog_message);

		// Each click needs its handler and action set beforehand. The button stays disabled until
		// resetAndDismissTask enables it again.
		firstButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View view) {
				firstButton.setEnabled(false);
				firstHandler.post(firstAction);
			}
		});

		thirdButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View view) {
				thirdButton.setEnabled(false);
				thirdHandler.post(thirdAction);
			}
		});

		secondButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View view) {
				secondButton.setEnabled(false);
				secondHandler.post(secondAction);
			}
		});

		this.setCanceledOnTouchOutside(false);
	}

	// Back presses are ignored
	public final void onBackPressed() {
	}

	public final void dismissOnUiThread() {

		// Can be called from any thread, since runOnUiThread moves the reset onto the UI thread.
		AppContext.getInstance().getMainActivity().runOnUiThread(resetAndDismissTask);
	}
}
