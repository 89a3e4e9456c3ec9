package hk.com.lanberel.ui.activity;

import android.content.Intent;

public class BLACKWSplashActivity extends SplashActivity {
    /**
     * After the splash delay, open this flow's pre-login screen and finish the splash so back does
     * not return to it.
     */
    @Override
    public final void startMainActivity() {
        startActivity(new Intent(this, BLACKWBeforeLoginMainActivity.class));
        finish();
    }
}
