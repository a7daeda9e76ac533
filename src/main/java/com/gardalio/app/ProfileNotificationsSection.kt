/*
 * Renders the profile screen's notification feed and, below it, the notification preferences,
 * inside a parent column. The composable keeps no state of its own. Every value arrives as a
 * parameter paired with a setter, and those pairs are wrapped with setterState before they go to
 * helpers such as markNotificationRead, loadProfileControls and createTestNotification. Button
 * handlers run suspend work in the caller's CoroutineScope, so results come back only through the
 * setters and appear on a later recomposition. The preferences part shows a loading line until
 * notifications is non-null, and staff users get two extra buttons.
 */
package com.gardalio.app

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * News feed and notification settings of the profile screen.
 */
@Composable
internal fun ColumnScope.ProfileNotificationsSection(
    language: String,
    notifications: NotificationSettings?,
    setNotifications: (NotificationSettings?) -> Unit,
    context: Context,
    pushPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    user: UserProfile,
    notificationFeed: List<NotificationItem>,
    setNotificationFeed: (List<NotificationItem>) -> Unit,
    scope: CoroutineScope,
    notificationStatus: String,
    setNotificationStatus: (String) -> Unit,
    onMarkNotificationRead: suspend (String) -> String,
    onLoadNotifications: suspend () -> NotificationSettings?,
    onLoadNotificationFeed: suspend () -> List<NotificationItem>,
    onShowLocalNotifications: (List<NotificationItem>, Boolean) -> Unit,
    privacy: PrivacySettings?,
    setPrivacy: (PrivacySettings?) -> Unit,
    onLoadPrivacy: suspend () -> PrivacySettings?,
    profileRequests: List<ProfileChangeRequest>,
    setProfileRequests: (List<ProfileChangeRequest>) -> Unit,
    onLoadProfileRequests: suspend () -> List<ProfileChangeRequest>,
    privacyStatus: String,
    setPrivacyStatus: (String) -> Unit,
    blockedUsers: List<MemberProfile>,
    setBlockedUsers: (List<MemberProfile>) -> Unit,
    onLoadBlockedUsers: suspend () -> List<MemberProfile>,
    profileExtraApi: ExtraApi,
    mutedUsers: List<MemberProfile>,
    setMutedUsers: (List<MemberProfile>) -> Unit,
    adminStats: AdminStats?,
    setAdminStats: (AdminStats?) -> Unit,
    onLoadAdminStats: suspend () -> AdminStats?,
    adminStatus: String,
    setAdminStatus: (String) -> Unit,
    isStaff: Boolean,
    onSaveNotifications: suspend (NotificationSettings) -> NotificationSettings,
    onCreateTestNotification: suspend () -> NotificationItem,
    onPreparePush: suspend () -> String,
    notificationPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
) {
    // The lambda is not remembered, so it is rebuilt on every recomposition and always captures
    // the notifications value of the latest composition. This lets the Enable push button launch
    // the save without repeating its six arguments.
    val savePreparedNotificationSettings = suspend {
        saveNotificationSettingsAndPush(
            onSaveNotifications = onSaveNotifications,
            notifications = notifications,
            setNotifications = setNotifications,
            context = context,
            pushPermissionLauncher = pushPermissionLauncher,
            setNotificationStatus = setNotificationStatus,
        )
    }
    // tx is passed one text per language in a fixed order: German, English, Greek, Russian,
    // Chinese. Every visible label in this section follows the same order.
    Text(tx(language, "Neuigkeiten", "News", "Νέα", "Новости", "动态"), fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
    Text(t(language, "notifications_body"), color = OmazingTheme.colors.textMuted, fontSize = 13.sp)
    // The summary receives the whole feed, not the first twenty entries shown below, and it is
    // drawn even when the feed is empty.
    SwarmSignalSummary(
        feed = notificationFeed,
        language = language,
    )
    // With an empty feed this hint is the only entry content, because the forEach below then draws
    // no rows.
    if (notificationFeed.isEmpty()) {
        Text(
            tx(
                language,
                "Noch keine Bewegungen. Favorisiere Menschen oder Treffen, dann erscheinen Beitritte, Austritte und freie Plätze hier.",
                "No movement yet. Favorite people or meetups, then joins, leaves and open seats appear here.",
                "Δεν υπάρχει κίνηση ακόμα. Βάλε άτομα ή συναντήσεις στα αγαπημένα.",
                "Пока нет движений. Добавьте людей или встречи в избранное.",
                "暂无动态。收藏用户或聚会后会显示加入、退出和空位。",
            ),
            color = OmazingTheme.colors.textFaint,
            fontSize = 12.sp,
        )
    }
    // Only the first 20 feed entries are shown.
    notificationFeed.take(20).forEach { item ->
        val unread = item.readAt.isBlank()
        // An entry counts as unread when readAt is blank. Unread rows get accentAltQuiet at 35%
        // alpha as background, while read rows stay transparent. The clip comes before the
        // background so the tint follows the 8dp rounded corners.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(8.dp))
                .background(
                    if (unread) OmazingTheme.colors.accentAltQuiet.copy(alpha = 0.35f) else Color.Transparent,
                )
                .padding(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // When actorName is blank, the avatar falls back to the title, so entries without an
            // actor still get an initial or image.
            Avatar(item.actorName.ifBlank { item.title }, item.actorAvatarUrl)
            Spacer(Modifier.width(10.dp))
            // weight(1f) gives the text column all width left after the avatar and the optional
            // Read button. Long titles therefore ellipsize instead of pushing the button off the
            // row.
            Column(Modifier.weight(1f)) {
                Text(item.title, fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // Entries of type "moderation" show their full body (Int.MAX_VALUE lines). Every
                // other type is cut after two lines with an ellipsis.
                Text(
                    item.body,
                    color = OmazingTheme.colors.textMuted,
                    fontSize = 12.sp,
                    maxLines = if (item.type == "moderation") Int.MAX_VALUE else 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // The raw createdAt value is shown only after passing through friendlyTimestamp
                // together with the language.
                Text(friendlyTimestamp(item.createdAt, language), color = OmazingTheme.colors.textFaint, fontSize = 11.sp)
            }
            // Only unread rows get the Read button, so an entry already carrying a readAt cannot
            // be marked again from here.
            if (unread) {
                TextButton(
                    onClick = {
                        scope.launch {
                            // Feed and status go in as value-plus-setter pairs, so
                            // markNotificationRead can replace the feed list and post a status.
                            // The feed value passed is the one from the composition in which the
                            // row was drawn.
                            markNotificationRead(onMarkNotificationRead, item, language, setterState(notificationFeed, setNotificationFeed), setterState(notificationStatus, setNotificationStatus))
                        }
                    },
                ) {
                    Text(tx(language, "Gelesen", "Read", "Διαβάστηκε", "Прочитано", "已读"))
                }
            }
        }
    }
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Refresh hands loadProfileControls the scope itself instead of wrapping the call in
        // scope.launch. It receives state pairs for notifications, the feed, privacy, profile
        // requests, privacy status, blocked and muted users, admin stats and admin status, so one
        // tap can reload all of them.
        TextButton(
            onClick = {
                loadProfileControls(
                    scope = scope,
                    onLoadNotifications = onLoadNotifications,
                    onLoadNotificationFeed = onLoadNotificationFeed,
                    onShowLocalNotifications = onShowLocalNotifications,
                    onLoadPrivacy = onLoadPrivacy,
                    onLoadProfileRequests = onLoadProfileRequests,
                    profileExtraApi = profileExtraApi,
                    user = user,
                    onLoadAdminStats = onLoadAdminStats,
                    notificationsState = setterState(notifications, setNotifications),
                    notificationFeedState = setterState(notificationFeed, setNotificationFeed),
                    privacyState = setterState(privacy, setPrivacy),
                    profileRequestsState = setterState(profileRequests, setProfileRequests),
                    privacyStatusState = setterState(privacyStatus, setPrivacyStatus),
                    onLoadBlockedUsers = onLoadBlockedUsers,
                    blockedUsersState = setterState(blockedUsers, setBlockedUsers),
                    mutedUsersState = setterState(mutedUsers, setMutedUsers),
                    adminStatsState = setterState(adminStats, setAdminStats),
                    adminStatusState = setterState(adminStatus, setAdminStatus),
                )
            },
            modifier = Modifier.weight(1f),
        ) { Text(tx(language, "Aktualisieren", "Refresh", "Ανανέωση", "Обновить", "刷新")) }
        // Both buttons in this row use weight(1f). For non-staff users, the Refresh button alone
        // fills the row.
        if (isStaff) {
            OutlinedButton(
                onClick = {
                    scope.launch {
                        // The test helper receives the status, feed and settings pairs plus
                        // onShowLocalNotifications. This lets it add the created item to the feed
                        // and show it on this device.
                        createTestNotification(
                            onCreateTestNotification = onCreateTestNotification,
                            onShowLocalNotifications = onShowLocalNotifications,
                            language = language,
                            notificationStatus = setterState(notificationStatus, setNotificationStatus),
                            notificationFeed = setterState(notificationFeed, setNotificationFeed),
                            notifications = setterState(notifications, setNotifications),
                        )
                    }
                },
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(8.dp),
                border = BorderStroke(1.dp, OmazingTheme.colors.line),
            ) { Text(tx(language, "Test erzeugen / an diesem Gerät", "Create test on this device", "Δοκιμή σε αυτή τη συσκευή", "Тест на этом устройстве", "在此设备创建测试")) }
        }
    }

    // The divider separates the feed above from the settings below. It is drawn even while the
    // settings are still loading.
    HorizontalDivider(color = OmazingTheme.colors.line)
    // A null notifications value means the settings are not loaded yet. Refresh is what passes
    // notificationsState to the loader that can fill it.
    if (notifications == null) {
        Text(tx(language, "Lade Optionen...", "Loading options...", "Φόρτωση επιλογών...", "Загружаем настройки...", "正在加载选项..."), color = OmazingTheme.colors.textFaint)
    } else {
        PreferenceRow(
            tx(language, "Mitteilungen", "Notifications", "Ειδοποιήσεις", "Уведомления", "通知"),
            tx(language, "App-Erinnerungen auf diesem Gerät", "App reminders on this device", "Υπενθυμίσεις app σε αυτή τη συσκευή", "Напоминания на этом устройстве", "此设备上的应用提醒"),
            notifications.pushEnabled,
        ) {
            // The switch changes only pushEnabled, through a copy handed to setNotifications. The
            // Enable push button below is what passes the settings to onSaveNotifications.
            setNotifications(notifications.copy(pushEnabled = it))
            // Permission is requested only when the switch turns on. Turning it off asks for
            // nothing.
            if (it) {
                askNotificationPermissionIfNeeded(context, pushPermissionLauncher)
            }
        }
        // The regions panel is given the user's city from the profile.
        PushRegionsPanel(language, user.city)
        // The remaining channels (email, reminders, chats, digest, marketing, per the subtitle)
        // sit in a collapsible block to keep the section short.
        Collapsible(
            title = tx(language, "Weitere Mitteilungen", "More notifications", "Περισσότερες ειδοποιήσεις", "Другие уведомления", "更多通知"),
            subtitle = tx(language, "E-Mail, Erinnerungen, Chats, Wochenblick, Werbung", "Email, reminders, chats, digest, marketing", "Email, υπενθυμίσεις, chats", "Email, напоминания, чаты", "邮件、提醒、聊天、摘要、营销"),
        ) {
            // NotificationPreferences edits the same notifications state as the push switch above.
            // One save therefore covers every toggle.
            NotificationPreferences(language, notifications, setterState(notifications, setNotifications))
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Although labelled Enable push, this button saves the whole current settings object
            // through the prepared lambda, with push permission and device context passed along.
            Button(
                onClick = {
                    scope.launch {
                        // The save runs in a coroutine because onSaveNotifications and the push
                        // steps are suspend calls.
                        savePreparedNotificationSettings()
                    }
                },
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = OmazingTheme.colors.accent,
                    contentColor = OmazingTheme.colors.onAccent,
                ),
            ) { Text(tx(language, "Push aktivieren", "Enable push", "Ενεργοποίηση push", "Включить push", "启用推送")) }
            if (isStaff) {
                // The staff-only permission button receives the launcher, loaders, save and push
                // preparation together. It can therefore request permission or register the device
                // and then refresh settings and feed through the three setters.
                OutlinedButton(
                    onClick = {
                        requestOrRegisterDeviceNotifications(
                            context = context,
                            notificationPermissionLauncher = notificationPermissionLauncher,
                            scope = scope,
                            onLoadNotifications = onLoadNotifications,
                            onSaveNotifications = onSaveNotifications,
                            onPreparePush = onPreparePush,
                            onLoadNotificationFeed = onLoadNotificationFeed,
                            onShowLocalNotifications = onShowLocalNotifications,
                            language = language,
                            setNotificationFeed = setNotificationFeed,
                            setNotifications = setNotifications,
                            setNotificationStatus = setNotificationStatus,
                        )
                    },
                    modifier = Modifier.weight(1f),
                ) { Text(tx(language, "Berechtigung anfragen", "Request permission", "Ζήτηση άδειας", "Запросить разрешение", "请求权限")) }
            }
        }
        // The status line is hidden while blank. Marking as read, creating a test and the push
        // actions all receive the status setter and can fill it.
        if (notificationStatus.isNotBlank()) {
            Text(notificationStatus, color = OmazingTheme.colors.accent)
        }
    }
}
