// Stand-in for the vivo push SDK (com.vivo.push, not served by the registries here).
// The app's receiver base: the SDK delivers the regId and pass-through messages to these methods.
// A notification message (EXTRA_NOTIFY_TITLE / EXTRA_NOTIFY_CONTENT) is shown by the SDK itself, as the
// vendor's push service does: a system notification in the SDK's channel that opens the app's launcher.
package com.vivo.push.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UnvarnishedMessage;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {
    public static final String EXTRA_REG_ID = "vivo_push_reg_id";
    public static final String EXTRA_MESSAGE = "vivo_push_message";
    public static final String EXTRA_NOTIFY_TITLE = "vivo_push_notify_title";
    public static final String EXTRA_NOTIFY_CONTENT = "vivo_push_notify_content";
    public static final String CHANNEL_ID = "vivo_push_channel";

    private static int nextNotifyId = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.hasExtra(EXTRA_REG_ID)) {
            onReceiveRegId(context, intent.getStringExtra(EXTRA_REG_ID));
        }
        if (intent.hasExtra(EXTRA_MESSAGE)) {
            onTransmissionMessage(context, new UnvarnishedMessage(intent.getStringExtra(EXTRA_MESSAGE)));
        }
        if (intent.hasExtra(EXTRA_NOTIFY_TITLE)) {
            showNotification(context, intent.getStringExtra(EXTRA_NOTIFY_TITLE), intent.getStringExtra(EXTRA_NOTIFY_CONTENT));
        }
    }

    private static void showNotification(Context context, String title, String content) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true);
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(nextNotifyId++, builder.build());
    }

    public void onReceiveRegId(Context context, String regId) {
    }

    public void onTransmissionMessage(Context context, UnvarnishedMessage message) {
    }
}
