/*
 * Counts down between automatic portfolio refreshes. Each second it writes the remaining seconds
 * after the fragment's saved footer prefix, and when time runs out it clicks the fragment's
 * refresh button.
 */
package hk.com.lanberel.ui.fragment;

import android.os.CountDownTimer;

import hk.com.lanberel.res.AppResources;

final class PortfolioRefreshTimer extends CountDownTimer {
	
	final PortfolioFragment2 fragment ;
	
	PortfolioRefreshTimer(PortfolioFragment2 fragment, long time) {
		super(time, 1000);
		this.fragment = fragment ;
	}

	@Override
	public void onFinish() {
		fragment.timeText.setText(fragment.lastUpdatedPrefix + fragment.getActivity().getResources().getString(AppResources.StringIds.refreshingText));
		fragment.refreshButton.callOnClick();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Whole seconds come from integer division: 30100 ms left shows 30, and 999 ms shows 0.
		fragment.timeText.setText(fragment.lastUpdatedPrefix + fragment.getActivity().getResources().getString(AppResources.StringIds.autoRefreshCountdown) +" " + millisUntilFinished / 1000);
	}

};
