/*
 * Hands Firebase intents straight to the app's two push services through Robolectric service
 * controllers, then checks what they leave behind. That is a token stored by the server at login,
 * and notifications in the shadow NotificationManager. Each test gets its own replacement server
 * session, which is stopped afterwards. A screen that a notification should reopen is first
 * reported to ExtendedApplication as resumed, and the test reads the intent saved inside the
 * notification's content PendingIntent.
 */
package hk.com.lanberel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import hk.com.lanberel.net.RequestMessageBuilder;
import hk.com.lanberel.ui.UiWait;

/** FCM tokens and messages handed to the app's push services, as Firebase hands them over. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    private ServerSession session;

    @Before
    public void setUp() throws Exception {
        session = new ServerSession();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void tokenRefreshedBeforeLoginIsRegisteredWithTheServerAtLogin() throws Exception {
        // The token arrives before any login. The test then logs in and waits until the server
        // holds a push_token record, so the token must be sent along with the login.
        Robolectric.buildService(MyFirebaseInstanceIDService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT").putExtra("token", "fcm-token-1")).create().startCommand(0, 1);

        RequestMessageBuilder.authenticateClient("DEMO1", "demo1234");
        UiWait.await(new Callable<Boolean>() {
            public Boolean call() {
                return !session.servers.data.records("push_token").isEmpty();
            }
        });
        assertEquals("DEMO1", session.servers.data.records("push_token").get(0).get("account"));
        assertEquals("fcm-token-1", session.servers.data.records("push_token").get(0).get("token"));
    }

    @Test
    public void orderMessagePostsANotificationThatReopensTheCurrentScreenFromFcm() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ExtendedApplication.getInstance().onActivityResumed2(screen);
        // Two messages are sent: msg_type 0 with group_key 7, and msg_type 1 with group_key 8.
        // Exactly one notification must exist afterwards, under id 7, so the group key becomes the
        // notification id and the type 1 message posts nothing.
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
        // The saved intent must start the screen last reported as resumed, with fromPath set to
        // fcm.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(screen.getClass().getName(), open.getComponent().getClassName());
        assertEquals("fcm", open.getStringExtra("fromPath"));
    }

    @Test
    public void dataOnlyOrderMessageStillPostsANotification() throws Exception {
        ExtendedApplication.getInstance().onActivityResumed2(Robolectric.buildActivity(Activity.class).setup().get());
        // The message has no title or body extras, yet a type 0 message must still post under id
        // 11.
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("msg_type", "0").putExtra("group_key", "11")).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        org.junit.Assert.assertNotNull(shadowOf(nm).getNotification(11));
    }

    @Test
    public void tappingTheOrderNotificationOpensTheOrderJournal() throws Exception {
        RequestMessageBuilder.authenticateClient("DEMO1", "demo1234");
        // Waits until the trade session is logged in before the main screen is built.
        UiWait.await(() -> hk.com.lanberel.net.TradeSessionManager.getInstance().isLoggedIn());
        org.robolectric.android.controller.ActivityController<hk.com.lanberel.ui.activity.BLACKWAfterLoginMainActivity> main =
                Robolectric.buildActivity(hk.com.lanberel.ui.activity.BLACKWAfterLoginMainActivity.class).setup();
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.notification.title", "Order filled").putExtra("gcm.notification.body", "Buy 400 00005")
                .putExtra("msg_type", "0").putExtra("group_key", "9")).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent open = shadowOf(shadowOf(nm).getNotification(9).contentIntent).getSavedIntent();
        // For a logged-in user, the notification must open the main screen rather than the last
        // resumed one.
        assertEquals(hk.com.lanberel.ui.activity.BLACKWAfterLoginMainActivity.class.getName(), open.getComponent().getClassName());
        // Delivering the intent to the running activity and then idling must leave the fragment
        // tagged page_5 visible.
        main.newIntent(open);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        android.app.Fragment page = main.get().getFragmentManager().findFragmentByTag("page_5");
        org.junit.Assert.assertTrue(page != null && page.isVisible());
    }
}
