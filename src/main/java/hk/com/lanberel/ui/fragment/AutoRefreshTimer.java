/*
 * Keeps the portfolio footer counting down: every second it shows the saved time text, a countdown
 * label and the whole seconds left, and when time runs out it shows the refresh suffix and clicks
 * the refresh button.
 */
package hk.com.lanberel.ui.fragment;

import android.os.CountDownTimer;
import android.view.View;

import hk.com.lanberel.res.AppResources;

final class AutoRefreshTimer extends CountDownTimer {
final  PortfolioFragment fragment;
final  View refreshButton;

AutoRefreshTimer(PortfolioFragment fragment, long countDownInterval, View refreshButton) {
	// The first argument is the total run time in milliseconds, and ticks arrive every 1000 ms.
	super(countDownInterval, 1000);
	this.fragment = fragment;
	this.refreshButton = refreshButton;
}

@Override
public final void onFinish() {    			        	  	           	
	fragment.footerTimeText.setText(
			fragment.timeText
			+ fragment.getActivity().getResources().getString(AppResources.StringIds.refresh_suffix));
	if (refreshButton != null) {
		refreshButton.callOnClick();
	}
}

@Override
public final void onTick(long millisUntilFinished) {
	fragment.footerTimeText.setText(
			fragment.timeText 
			+ fragment.getActivity().getResources().getString(AppResources.StringIds.countdown_label) 
			+ " "
			+ millisUntilFinished / 1000);
}
}
