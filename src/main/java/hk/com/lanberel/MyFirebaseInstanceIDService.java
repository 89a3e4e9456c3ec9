/*
 * Handles a refreshed push token. While a trading session is logged in, the token is sent at once
 * through requestPushDeviceRegister; otherwise it is saved in the default shared preferences under
 * TOKEN_PREF_KEY.
 */
package hk.com.lanberel;

import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import hk.com.lanberel.net.RequestMessageBuilder;
import hk.com.lanberel.net.TradeSessionManager;
import hk.com.lanberel.quote.AppResources;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    /**
     * Built from the package name when the class first loads, so ExtendedApplication.onCreate must
     * already have set the application context.
     */
    public static String TOKEN_PREF_KEY = ExtendedApplication.getAppContext().getPackageName() + ".FCM_TOKEN";

    private SharedPreferences prefs;

    @Override
    public final void onTokenRefresh() {
        String token;
        token = FirebaseInstanceId.getInstance().getToken();
        if (TradeSessionManager.getInstance().isLoggedIn()) {
            RequestMessageBuilder.getInstance().requestPushDeviceRegister(token);
        } else {
            // The token is stored only while prefs is still null, that is, on the first logged-out
            // refresh this instance handles; commit writes synchronously.
            if (prefs == null) {
                prefs = AppResources.getInstance().getDefaultSharedPreferences();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(TOKEN_PREF_KEY, token);
                editor.commit();
            }
        }
    }
}
