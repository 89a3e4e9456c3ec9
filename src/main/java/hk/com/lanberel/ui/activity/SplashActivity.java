/*
 * Shows a splash layout for two seconds and then opens BeforeLoginMainActivity, finishing itself.
 * A Handler holds the delayed start. onStop removes it so the main screen is not launched while
 * the splash is in the background, and onRestart posts it again, so the full two-second wait
 * restarts when the user returns.
 */
package hk.com.lanberel.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.ui.ExtendedActivity;

public class SplashActivity extends ExtendedActivity {
    private Handler mHandler;
    private Runnable mStartMainRunnable;

    @Override
    public boolean handleMessage(int what, int arg1, Object obj) {
        return false;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.LayoutIds.activity_splash);

        mHandler = new Handler();
        mStartMainRunnable = new Runnable(){

            @Override
            public void run() {
                startMainActivity();
            }
        };
        // 2000 ms after creation the main activity is started, unless onStop removes the post
        // first.
        mHandler.postDelayed(mStartMainRunnable, 2000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels the pending start so leaving the app during the splash does not launch the next
        // screen in the background.
        mHandler.removeCallbacks(mStartMainRunnable);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reposts with the full delay, so returning restarts the two-second wait rather than
        // resuming the remaining time.
        mHandler.postDelayed(mStartMainRunnable, 2000);
    }

    public void startMainActivity() {
        Intent intent = new Intent(this, BeforeLoginMainActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back from the main screen does not
        // return here.
        finish();
    }
}
