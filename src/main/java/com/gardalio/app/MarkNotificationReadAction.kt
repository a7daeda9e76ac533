/*
 * Marks one notification read through the callback, then stamps it read in the local feed and
 * reports a localized status. A failure becomes a message with the exception's text.
 */
package com.gardalio.app

import androidx.compose.runtime.MutableState
import java.time.Instant

internal suspend fun markNotificationRead(
  onMarkNotificationRead: suspend (String) -> String,
  item: NotificationItem,
  language: String,
  notificationFeed: MutableState<List<NotificationItem>>,
  notificationStatus: MutableState<String>
) {
  notificationStatus.value = try {
    // The local feed changes only after this call returns; if it throws, the item keeps its old
    // readAt.
    onMarkNotificationRead(item.id)
    // Only entries whose id matches get a copy with the current instant as an ISO-8601 string; all
    // others stay unchanged.
    notificationFeed.value = notificationFeed.value.map { if (it.id == item.id) it.copy(readAt = Instant.now().toString()) else it }
    tx(language, "Mitteilung gelesen.", "Notification read.", "Η ειδοποίηση διαβάστηκε.", "Уведомление прочитано.", "通知已读。")
  } catch (e: Exception) {
    "${tx(language, "Mitteilung konnte nicht markiert werden", "Notification could not be marked", "Η ειδοποίηση δεν σημειώθηκε", "Не удалось отметить уведомление", "无法标记通知")}: ${e.message}"
  }
}
