/*
 * Posts a notification asking for the overlay permission, and tapping it opens this app's overlay
 * settings page.
 */
package com.fenvolia.common.tasker

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.fenvolia.common.R
import com.fenvolia.common.appName
import notifications.NotificationChannelFactory

/**
 * Since Android 10 an app may start activities from the background only with the overlay
 * permission. The notification opens the screen that grants it.
 */
fun notifyMissingAndroid10OverlayPermission(context: Context) {
    // The package: URI opens the page for this app rather than the list of all apps, and NEW_TASK
    // allows the start from outside an activity.
    val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${context.packageName}"))
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    // High importance lets the notification pop up on screen rather than only sit in the shade.
    val channelId = NotificationChannelFactory.create("Permissions Needed", "Permissions the app needs", NotificationManager.IMPORTANCE_HIGH).id
    val text = "Please click here. ${context.appName} needs the overlay permission to open apps from the background."
    val notification = Notification.Builder(context, channelId)
        .setSmallIcon(R.drawable.status_bar_icon)
        .setContentTitle("Need overlay permission")
        .setContentText(text)
        .setStyle(Notification.BigTextStyle().bigText(text))
        .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE))
        .setAutoCancel(true)
        .build()
    (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify("MissingOverlayPermission".hashCode(), notification)
}
