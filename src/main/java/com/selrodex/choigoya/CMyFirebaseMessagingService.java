/*
 * Connects Firebase Cloud Messaging to the app. The current or refreshed registration token goes
 * out as a CEventToken on the default EventBus. Each incoming message's data payload becomes a
 * system notification, and a tap on it opens MainActivity with an extra marking that start. On
 * Android 8 and later the notification uses its own channel, and before that a plain builder.
 */
package com.selrodex.choigoya;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.selrodex.choigoya.Event.CEventToken;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

/**
 * Receives the push token and the push messages; a message is shown as a notification that opens
 * MainActivity.
 */
public class CMyFirebaseMessagingService extends FirebaseMessagingService
{
    public static final String  CHANNEL_ID  = "choigoya_push";

    public static void GetFirebaseToken()
    {
        // Posts synchronously on the caller's thread with the token the instance holds at this
        // moment.
        EventBus.getDefault().post(new CEventToken(FirebaseInstanceId.getInstance().getToken()));
    }

    @Override
    public void onNewToken(String token)
    {
        // Called by the messaging library when the token changes; it posts the same event type as
        // GetFirebaseToken, so one subscriber handles both.
        EventBus.getDefault().post(new CEventToken(token));
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        Map<String, String> data = remoteMessage.getData();
        // Only the data payload is read, and a missing title or message key passes null text to
        // the builder.
        SendNotification(data.get("title"), data.get("message"));
    }

    private void SendNotification(String title, String message)
    {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("isnotistart", true);
        // Request code 0 with FLAG_ONE_SHOT: the pending intent can be used once, and
        // FLAG_IMMUTABLE stops the receiver from changing its intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Creating a channel that already exists changes nothing, so this can run for every
            // message.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, CHANNEL_ID);
        }
        else
        {
            builder = new Notification.Builder(this);
        }

        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // The id is fixed at 0, so each new message replaces the previous notification instead of
        // adding another.
        manager.notify(0, builder.build());
    }
}
