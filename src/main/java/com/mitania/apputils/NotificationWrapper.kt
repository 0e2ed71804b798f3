/*
 * Small helpers around NotificationCompat: build a notification from plain values, check whether
 * the user allows notifications or whether a channel already exists, and post a notification by
 * id.
 */
package com.mitania.apputils

import android.annotation.SuppressLint
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

object NotificationWrapper {

    /**
     * Every flag is applied as given; autoCancel removes the notification when tapped, and ongoing
     * keeps the user from swiping it away, which StepsForegroundService uses for its foreground
     * notification.
     */
    fun createNotification(
        context: Context, channelId: String, icon: Int, title: String, body: String, priority: Int,
        pendingIntent: PendingIntent, autoCancel: Boolean, ongoing: Boolean
    ): Notification = NotificationCompat.Builder(context, channelId)
        .setSmallIcon(icon)
        .setContentTitle(title)
        .setContentText(body)
        .setPriority(priority)
        .setContentIntent(pendingIntent)
        .setAutoCancel(autoCancel)
        .setOngoing(ongoing)
        .build()

    fun isNotificationEnabled(context: Context) = isNotificationEnabled(NotificationManagerCompat.from(context))

    fun isNotificationEnabled(manager: NotificationManagerCompat) = manager.areNotificationsEnabled()

    /**
     * True when a channel with this id is already registered, so callers can skip creating it
     * again.
     */
    fun isNotificationChannelCreatedBefore(manager: NotificationManagerCompat, channelId: String) =
        manager.getNotificationChannelCompat(channelId) != null

    /**
     * Lint's permission check is silenced here, so where the platform requires a notification
     * permission the caller must already hold it; posting again with the same id replaces the
     * earlier notification.
     */
    @SuppressLint("MissingPermission")
    fun notify(context: Context, id: Int, notification: Notification) {
        NotificationManagerCompat.from(context).notify(id, notification)
    }
}
