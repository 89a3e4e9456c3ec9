/*
 * Dims a view to half opacity while it is pressed and restores it on release or cancel, by
 * installing a touch listener. From Honeycomb on it animates the view's alpha property back to the
 * alpha read when attach was called; on older versions it runs a filled AlphaAnimation from 1 to
 * 0.5 and back to 1. The listener returns false, so the view's own touch handling and clicks still
 * run.
 */
package hk.com.lanberel.ui.view;

import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * <p>
 * <b>Description:</b> Class to attach pressed state feedback.
 * </p>
 * 
 */
public final class PressFeedback {

	public static void attach(View view) {
		// Replaces any touch listener already set on the view.
		view.setOnTouchListener(new PressAlphaListener(view));
	}

	
	private static final class PressAlphaListener implements View.OnTouchListener
	{
		final float normalAlpha = 1f;
		final float pressedAlpha = 0.5f;
		final int duration = 100;
		
		/**
		 * Stays 1 below Honeycomb, where view alpha cannot be read; later alpha changes to the
		 * view are not picked up.
		 */
		float originalAlpha = 1f;
		
		public PressAlphaListener(View view)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				originalAlpha = view.getAlpha();
			}
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			try {
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
					{
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				            AlphaAnimation a = new AlphaAnimation(normalAlpha, pressedAlpha);
				            a.setDuration(duration);
				            a.setFillAfter(true);
				            v.startAnimation(a);
						} else {
							// Animates from the current alpha, so a quick release mid-animation
							// reverses smoothly.
							v.animate().setDuration(duration).alpha(pressedAlpha);
						}
						break;
					}
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
					{
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				            AlphaAnimation a = new AlphaAnimation(pressedAlpha, 1f);
				            a.setDuration(duration);
				            a.setFillAfter(true);
				            v.startAnimation(a);
						} else {
							v.animate().setDuration(duration).alpha(originalAlpha);
						}
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		
	}
}
