package hk.com.lanberel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import hk.com.lanberel.net.RequestMessageBuilder;
import hk.com.lanberel.net.TradeSessionManager;
import hk.lanberel.ketradepro.marketinfo.AppSettings;
import hk.lanberel.ketradepro.marketinfo.MarketInfoEnums;
import servers.Servers;

/** FCM tokens and messages handed to the app's push services, as Firebase hands them over. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExtendedApplication.class)
public class PushNotificationTest {

    private Servers servers;
    /** Market-info settings a login and user_setting change; given back so later test classes see them as found. */
    private final AppSettings marketInfo = AppSettings.getInstance();
    private int licenseType, indexbarInterval;
    private ArrayList<MarketInfoEnums.MarketRegion> indexesTable;
    private boolean autoComplete, hkRealTime, chinaRealTime;

    @Before
    public void setUp() throws Exception {
        licenseType = marketInfo.getLicenseType();
        indexesTable = marketInfo.getIndexesTable();
        indexbarInterval = marketInfo.getIndexbarQuoteRequestInterval();
        autoComplete = marketInfo.getAutoCompleteSearch();
        hkRealTime = marketInfo.isHKIndexesRealTime();
        chinaRealTime = marketInfo.isChinaIndexesRealTime();
        servers = Servers.start();
    }

    @After
    public void tearDown() {
        TradeSessionManager.getInstance().restoreSoTimeout();
        servers.stop();
        marketInfo.setLicenseType(licenseType);
        marketInfo.setIndexesTable(indexesTable);
        marketInfo.setIndexbarQuoteRequestInterval(indexbarInterval);
        marketInfo.setAutoCompleteSearch(autoComplete);
        marketInfo.setHKIndexesRealTime(hkRealTime);
        marketInfo.setChinaIndexesRealTime(chinaRealTime);
    }

    @Test
    public void tokenRefreshedBeforeLoginIsRegisteredWithTheServerAtLogin() throws Exception {
        Robolectric.buildService(MyFirebaseInstanceIDService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT").putExtra("token", "fcm-token-1")).create().startCommand(0, 1);

        RequestMessageBuilder.authenticateClient("DEMO1", "demo1234");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !servers.data.records("push_token").isEmpty();
            }
        });
        assertEquals("DEMO1", servers.data.records("push_token").get(0).get("account"));
        assertEquals("fcm-token-1", servers.data.records("push_token").get(0).get("token"));
    }

    @Test
    public void orderMessagePostsANotificationThatReopensTheCurrentScreenFromFcm() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ExtendedApplication.getInstance().onActivityResumed2(screen);
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "broker").putExtra("gcm.notification.title", "Order filled")
                .putExtra("gcm.notification.body", "Buy 400 00005 @ 62.5").putExtra("msg_type", "0")
                .putExtra("group_key", "7")).create().startCommand(0, 1);
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.notification.title", "News").putExtra("gcm.notification.body", "-")
                .putExtra("msg_type", "1").putExtra("group_key", "8")).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getNotification(7);
        assertEquals("Order filled", n.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(screen.getClass().getName(), open.getComponent().getClassName());
        assertEquals("fcm", open.getStringExtra("fromPath"));
    }

    /** Runs the main looper (where the app handles replies) until the condition holds, at most 15 s. */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
