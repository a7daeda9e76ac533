package com.gardalio.app

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import java.io.IOException

private const val NEWS_CHANNEL = "gardalio_news"

/**
 * Posts each unread signal that this device has not shown yet and remembers it as shown. With
 * push switched off nothing is posted.
 */
internal fun showFreshLocalNotifications(context: Context, store: SessionStore, feed: List<NotificationItem>, showLocal: Boolean) {
    if (!showLocal) return
    val notified = store.notifiedNotificationIds()
    val fresh = feed.filter { it.readAt.isBlank() && it.id !in notified }
    if (fresh.isEmpty()) return
    val manager = context.getSystemService(NotificationManager::class.java) ?: return
    val language = store.language()
    manager.createNotificationChannel(NotificationChannel(NEWS_CHANNEL, tx(language, "Neuigkeiten", "News", "Νέα", "Новости", "动态"), NotificationManager.IMPORTANCE_DEFAULT))
    val open = context.packageManager.getLaunchIntentForPackage(context.packageName)
        ?.let { PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_IMMUTABLE) }
    fresh.forEach { item ->
        val notification = Notification.Builder(context, NEWS_CHANNEL)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(item.title)
            .setContentText(item.body)
            .setContentIntent(open)
            .setAutoCancel(true)
            .build()
        manager.notify(item.id.hashCode(), notification)
    }
    // The newest first, so the store's cap drops the oldest.
    store.rememberNotifiedNotificationIds((fresh.map { it.id } + notified).toSet())
}

/**
 * One background poll of the signed-in member's signals. True asks for a retry: only when the
 * server could not be reached. Without a session there is nothing to do.
 */
internal suspend fun pollNotificationsInBackground(context: Context): Boolean {
    val store = SessionStore(context)
    if (store.token().isBlank()) return false
    val api = ApiClient(store.apiUrl(), store.token())
    return try {
        val settings = api.notificationSettings()
        showFreshLocalNotifications(context, store, api.notifications(), settings.pushEnabled)
        false
    } catch (e: IOException) {
        true
    } catch (e: Exception) {
        false
    }
}
