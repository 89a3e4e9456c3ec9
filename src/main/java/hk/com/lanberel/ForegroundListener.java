/*
 * Callback pair, implemented by ExtendedApplication, for activity resume and background events.
 */
package hk.com.lanberel;

import android.app.Activity;

public interface ForegroundListener {
    boolean onActivityResumed(Activity activity);

    void onBackground();
}
