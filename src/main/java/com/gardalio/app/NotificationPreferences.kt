/*
 * Renders nine notification switches into the caller's column, each showing one boolean flag of
 * NotificationSettings. Every switch change writes a new settings object into the shared
 * MutableState. Only notifications is written; the displayed values come from the settings
 * parameter, so a switch changes on screen only if the caller passes the updated value back in as
 * settings. Rows appear top to bottom in the order they are called here.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * The ColumnScope receiver means this can only be called inside a column's content lambda, where
 * the rows stack vertically.
 */
@Composable
internal fun ColumnScope.NotificationPreferences(
    language: String,
    settings: NotificationSettings,
    notifications: MutableState<NotificationSettings>
) {
    // This title passes a single key to t, while every other title and subtitle passes five
    // literal texts to tx.
    PreferenceRow(
        title = t(language, "email"),
        subtitle = tx(language, "Wichtige Hinweise per E-Mail", "Important notices by email", "Σημαντικές ειδοποιήσεις μέσω email", "Важные уведомления по email", "通过邮箱接收重要通知"),
        checked = settings.emailEnabled,
        onCheckedChange = { notifications.value = settings.copy(emailEnabled = it) }
    )
    // The five texts are ordered German, English, Greek, Russian, Chinese, and every tx call below
    // keeps that order.
    PreferenceRow(
        title = tx(language, "Event-Erinnerungen", "Event reminders", "Υπενθυμίσεις events", "Напоминания о событиях", "活动提醒"),
        subtitle = tx(language, "Vor Start eines Treffens", "Before a meetup starts", "Πριν ξεκινήσει μια συνάντηση", "Перед началом встречи", "聚会开始前"),
        checked = settings.eventReminders,
        onCheckedChange = { notifications.value = settings.copy(eventReminders = it) }
    )
    PreferenceRow(
        title = tx(language, "Event-Updates", "Event updates", "Ενημερώσεις events", "Обновления событий", "活动更新"),
        subtitle = tx(language, "Aenderungen an Treffpunkt oder Zeit", "Changes to place or time", "Αλλαγές σε μέρος ή ώρα", "Изменения места или времени", "地点或时间变化"),
        checked = settings.eventUpdates,
        onCheckedChange = { notifications.value = settings.copy(eventUpdates = it) }
    )
    PreferenceRow(
        title = tx(language, "Einladungen", "Invitations", "Προσκλήσεις", "Приглашения", "邀请"),
        subtitle = tx(language, "Neue private Einladungen", "New private invitations", "Νέες ιδιωτικές προσκλήσεις", "Новые личные приглашения", "新的私人邀请"),
        checked = settings.invitations,
        onCheckedChange = { notifications.value = settings.copy(invitations = it) }
    )
    PreferenceRow(
        title = tx(language, "Direktnachrichten", "Direct messages", "Άμεσα μηνύματα", "Личные сообщения", "私信"),
        subtitle = tx(language, "Wenn dir jemand schreibt", "When someone writes to you", "Ειδοποιήσεις DM", "Уведомления DM", "私信提醒"),
        checked = settings.directMessages,
        onCheckedChange = { notifications.value = settings.copy(directMessages = it) }
    )
    // Group messages have their own flag, separate from directMessages, so a user can mute one
    // kind of chat and keep the other.
    PreferenceRow(
        title = tx(language, "Gruppenchat", "Group chat", "Ομαδικό chat", "Групповой чат", "群聊"),
        subtitle = tx(language, "Nachrichten in Gruppen", "Messages in groups", "Μηνύματα σε ομάδες", "Сообщения в группах", "群组消息"),
        checked = settings.groupMessages,
        onCheckedChange = { notifications.value = settings.copy(groupMessages = it) }
    )
    PreferenceRow(
        title = tx(language, "Wochenblick", "Weekly digest", "Εβδομαδιαία σύνοψη", "Недельная сводка", "每周摘要"),
        subtitle = tx(language, "Zusammenfassung neuer Treffen", "Summary of new meetups", "Σύνοψη νέων συναντήσεων", "Сводка новых встреч", "新聚会摘要"),
        checked = settings.weeklyDigest,
        onCheckedChange = { notifications.value = settings.copy(weeklyDigest = it) }
    )
    PreferenceRow(
        title = tx(language, "Produktupdates", "Product updates", "Ενημερώσεις προϊόντος", "Обновления продукта", "产品更新"),
        subtitle = tx(language, "Neue GardaLio-Funktionen", "New GardaLio features", "Νέες λειτουργίες GardaLio", "Новые функции GardaLio", "GardaLio 新功能"),
        checked = settings.productUpdates,
        onCheckedChange = { notifications.value = settings.copy(productUpdates = it) }
    )
    // The row titled Offers is backed by the marketing field, so code that reads
    // settings.marketing sees this switch.
    PreferenceRow(
        title = tx(language, "Angebote", "Offers", "Προσφορές", "Предложения", "优惠"),
        subtitle = tx(language, "Partner, Angebote und Business-Deals", "Partners, offers and business deals", "Συνεργάτες, προσφορές και business deals", "Партнеры, предложения и бизнес-сделки", "合作伙伴、优惠和商务机会"),
        checked = settings.marketing,
        onCheckedChange = { notifications.value = settings.copy(marketing = it) }
    )
}
