/*
 * Turns an incoming push message into a system notification. The title and body come from the
 * message's notification part, and the data map supplies msg_type and group_key. Only messages
 * whose msg_type equals CodeConstants.CodeValues.codeZero are shown. Tapping the notification
 * reopens the class of the last resumed activity, and group_key chooses the notification id, so a
 * later message with the same key replaces the earlier one.
 */
package hk.com.lanberel;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import hk.com.lanberel.res.AppResources;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        RemoteMessage.Notification remoteNotification = remoteMessage.getNotification();
        new StringBuilder("From: ").append(remoteMessage.getFrom());
        new StringBuilder("Notification Message Body: ").append(remoteNotification != null ? remoteNotification.getBody() : null);
        new StringBuilder("Notification Message Title: ").append(remoteNotification != null ? remoteNotification.getTitle() : null);
        new StringBuilder("Notification Message group_key: ").append(remoteMessage.getData().get("group_key"));
        new StringBuilder("Notification Message MSGType: ").append(remoteMessage.getData().get("msg_type"));

        // Both stay null when the message carries only data, and the notification is then built
        // with no title or text.
        String title = remoteNotification != null ? remoteNotification.getTitle() : null;
        String message = remoteNotification != null ? remoteNotification.getBody() : null;
        String uid = remoteMessage.getData().get("group_key");

        String msgtype = remoteMessage.getData().get("msg_type");
        if (CodeConstants.CodeValues.codeZero.equals(msgtype)) {
            // An activity must have resumed since the app started, because getCurrentActivity
            // supplies the target class.
            Intent notificationIntent = new Intent(this, ExtendedApplication.getCurrentActivity().getClass());
            notificationIntent.setAction(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // CLEAR_TOP with SINGLE_TOP brings an existing instance of that activity forward and
            // hands it the intent instead of stacking a new copy; the fromPath extra marks the
            // launch as coming from a push message.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notificationIntent.putExtra("fromPath", "fcm");
            // With request code 0 and FLAG_UPDATE_CURRENT, notifications aimed at the same
            // activity class share one PendingIntent, whose extras are replaced by the newest.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Notification notification = new NotificationCompat.Builder(this)
                    .setSmallIcon(AppResources.DrawableRes.notificationIcon)
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(soundUri)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setContentIntent(pendingIntent)
                    .build();
            NotificationManager notificationManager =
                    (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            // group_key is used as the id when it parses as an int, so "42" gives 42; otherwise
            // its string hash is used. A missing key hashes the string "null", so all such
            // messages share one id.
            int notificationId;
            try {
                notificationId = Integer.parseInt(uid);
            } catch (NumberFormatException e) {
                notificationId = String.valueOf(uid).hashCode();
            }
            notificationManager.notify(notificationId, notification);
        }
    }
}
