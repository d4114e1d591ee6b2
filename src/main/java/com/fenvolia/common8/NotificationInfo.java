/*
 * Collects a notification's settings through chained setters, and notifyAutomaticType then builds
 * and posts it in one call. On Android 8 and later it creates the channel on first use, deriving
 * the channel's importance from the priority. An attached action is serialised with Gson and
 * carried to ServiceCommunicate, so tapping the notification runs it there.
 */
package com.fenvolia.common8;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.fenvolia.autoapps.communiationservice.ServiceCommunicate;
import com.fenvolia.common.App;
import com.fenvolia.common.GsonUtil;
import com.fenvolia.common.genericactions.GenericAction;

import java.util.List;

/**
 * Builds a notification and posts it under its id (the notification tag) on its channel, which
 * is created when missing. Tapping it runs the action through ServiceCommunicate.
 */
public class NotificationInfo {
    /**
     * Unset fields keep Java defaults: priority 0, no vibration pattern, no sound and not
     * dismissed on touch.
     */
    private Context context;
    private String id;
    private String title;
    private String text;
    private GenericAction action;
    private String channelId;
    private int priority;
    private int statusBarIcon;
    private boolean defaultSound;
    private long[] vibrationPattern;
    private boolean dismissOnTouch;

    public NotificationInfo(Context context) {
        this.context = context;
    }

    /**
     * The id is the notification tag, so posting again with the same id replaces the earlier
     * notification; it must be set whenever an action is given, because its hash is taken.
     */
    public NotificationInfo setId(String id) {
        this.id = id;
        return this;
    }

    public NotificationInfo setTitle(String title) {
        this.title = title;
        return this;
    }

    public NotificationInfo setText(String text) {
        this.text = text;
        return this;
    }

    public NotificationInfo setAction(GenericAction action) {
        this.action = action;
        return this;
    }

    public NotificationInfo setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    /**
     * Notification.PRIORITY_MIN (-2) to PRIORITY_MAX (2); a new channel gets the matching importance.
     */
    public NotificationInfo setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public NotificationInfo setStatusBarIcon(int statusBarIcon) {
        this.statusBarIcon = statusBarIcon;
        return this;
    }

    public NotificationInfo setDefaultSound() {
        this.defaultSound = true;
        return this;
    }

    /**
     * Comma-separated milliseconds, such as "0,1000,0,2000".
     */
    public NotificationInfo setVibrationPattern(String pattern) {
        // "0,1000,0,2000" gives [0, 1000, 0, 2000]; spaces around numbers are trimmed, but any
        // part that is not a number throws NumberFormatException.
        String[] parts = pattern.split(",");
        vibrationPattern = new long[parts.length];
        for (int i = 0; i < parts.length; i++) {
            vibrationPattern[i] = Long.parseLong(parts[i].trim());
        }
        return this;
    }

    public NotificationInfo setDismissOnTouch(boolean dismissOnTouch) {
        this.dismissOnTouch = dismissOnTouch;
        return this;
    }

    /**
     * Posts on the channel from Android O on, as a plain notification below it.
     */
    public void notifyAutomaticType() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(statusBarIcon)
                .setPriority(priority)
                .setVibrate(vibrationPattern)
                .setAutoCancel(dismissOnTouch);
        if (defaultSound) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        }
        if (SdkLevel.isAtLeast(26)) {
            // An existing channel is left as it is, so later priority or vibration changes do not
            // reach it.
            if (manager.getNotificationChannel(channelId) == null) {
                // Priority -2..2 plus IMPORTANCE_DEFAULT (3) gives 1..5, from MIN to MAX; for
                // example, priority 1 becomes IMPORTANCE_HIGH (4). The channel's name is its id.
                NotificationChannel channel = new NotificationChannel(channelId, channelId, priority + NotificationManager.IMPORTANCE_DEFAULT);
                channel.setVibrationPattern(vibrationPattern);
                manager.createNotificationChannel(channel);
            }
            builder.setChannelId(channelId);
        }
        if (action != null) {
            // The class name and the Gson JSON let ServiceCommunicate rebuild the action and run
            // it.
            Intent intent = new Intent(context, ServiceCommunicate.class)
                    .putExtra("com.example.autoapps.EXTRA_DATA_TYPE", action.getClass().getName())
                    .putExtra("com.example.autoapps.EXTRA_DATA", GsonUtil.getGson().toJson(action));
            // Using the id's hash as request code keeps one PendingIntent per id, and
            // FLAG_UPDATE_CURRENT puts the latest action into it.
            builder.setContentIntent(PendingIntent.getService(context, id.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(id, 0, builder.build());
    }

    public static List<NotificationChannel> getNotificationChannels() {
        // Notification channels exist only from Android 8 on, so this call needs API 26; it uses
        // App.getContext() rather than a passed context.
        return ((NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannels();
    }
}
