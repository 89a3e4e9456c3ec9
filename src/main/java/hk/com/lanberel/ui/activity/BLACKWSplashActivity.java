package hk.com.lanberel.ui.activity;

import android.content.Intent;

public class BLACKWSplashActivity extends SplashActivity {
    /**
     * On a lost connection, open the pre-login screen and finish the splash so back does not
     * return to it.
     */
    @Override
    public final void onConnectionLost() {
        startActivity(new Intent(this, BLACKWBeforeLoginMainActivity.class));
        finish();
    }
}
