package com.garbelix.operations.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

/**
 * The system notification of a module's push: a tap opens the configured activity (else the
 * launcher activity).
 */
public class SystemNotification {
    public static final String CHANNEL_ID = "operations";

    public static void show(Context context, NotificationConfig config) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent launch = TextUtils.isEmpty(config.getLaunchActivityName())
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent().setClassName(context, config.getLaunchActivityName());
        builder.setSmallIcon(config.getSmallIcon()).setContentTitle(config.getTitle()).setContentText(config.getContent())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        if (config.getLargeIcon() != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), config.getLargeIcon()));
        }
        manager.notify((config.getTitle() + config.getContent()).hashCode(), builder.build());
    }
}
