/*
 * Saves notification settings through a suspend callback and stores what it returns. It asks for
 * push permission when the saved value has push on, then sets a status line.
 * saveNotificationSettingsAndPush turns value and setter pairs into the states the action uses.
 */
package com.gardalio.app

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

private class SaveNotificationsAction(
    private val onSaveNotifications: suspend (NotificationSettings) -> NotificationSettings,
    private val settings: NotificationSettings,
    private val notificationsState: MutableState<NotificationSettings?>,
    private val context: Context,
    private val pushPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val notificationStatusState: MutableState<String>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        notificationStatusState.value = try {
            // A value already held in the state wins over the settings passed in.
            val current = notificationsState.value ?: settings
            // If the save throws, the state keeps its earlier value and the status shows the
            // exception message.
            notificationsState.value = onSaveNotifications(current)
            val saved = notificationsState.value
            // The check uses the returned value, not current, so if the save turned push off, no
            // permission is asked.
            if (saved?.pushEnabled == true)
                askNotificationPermissionIfNeeded(context, pushPermissionLauncher)
            "Benachrichtigungen gespeichert."
        } catch (e: Exception) {
            "Konnte nicht speichern: ${e.message}"
        }
    }
}

/** The notification section's save: the action above on the section's value and setters. */
internal suspend fun saveNotificationSettingsAndPush(
    onSaveNotifications: suspend (NotificationSettings) -> NotificationSettings,
    notifications: NotificationSettings?,
    setNotifications: (NotificationSettings?) -> Unit,
    context: Context,
    pushPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    setNotificationStatus: (String) -> Unit,
) = coroutineScope {
    // When no settings are loaded, nothing is saved and no status is set.
    val settings = notifications ?: return@coroutineScope
    SaveNotificationsAction(onSaveNotifications, settings, setterState(notifications, setNotifications), context, pushPermissionLauncher, setterState("", setNotificationStatus))(this)
}
