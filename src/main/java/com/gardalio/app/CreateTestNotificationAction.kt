/*
 * Creates a test notification through the supplied callback, puts it first in the local feed,
 * passes it to the local-notification callback, and writes a localized result to
 * notificationStatus. Any exception becomes a failure message that carries the exception's text.
 */
package com.gardalio.app

import androidx.compose.runtime.MutableState

internal suspend fun createTestNotification(
  onCreateTestNotification: suspend () -> NotificationItem,
  onShowLocalNotifications: (List<NotificationItem>, Boolean) -> Unit,
  language: String,
  notificationFeed: MutableState<List<NotificationItem>>,
  notifications: MutableState<NotificationSettings?>,
  notificationStatus: MutableState<String>
) {
  notificationStatus.value = try {
    val created = onCreateTestNotification()
    // Dropping entries with the same id first prevents duplicates; a feed [b, a] with created a
    // becomes [a, b].
    notificationFeed.value = listOf(created) + notificationFeed.value.filterNot { it.id == created.id }
    // If settings are not loaded yet, the push flag defaults to true.
    onShowLocalNotifications(listOf(created), notifications.value?.pushEnabled ?: true)
    tx(language, "Testsignal erzeugt.", "Test signal created.", "Δημιουργήθηκε δοκιμαστικό σήμα.", "Тестовый сигнал создан.", "已创建测试动态。")
  } catch (e: Exception) {
    "${tx(language, "Testsignal fehlgeschlagen", "Test signal failed", "Το δοκιμαστικό σήμα απέτυχε", "Тестовый сигнал не создан", "测试动态失败")}: ${e.message}"
  }
}
