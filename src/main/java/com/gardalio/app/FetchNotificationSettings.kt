/*
 * Asks the client that authedApi returns for the session's URL and token states for notification
 * settings.
 */
package com.gardalio.app

import androidx.compose.runtime.MutableState

internal suspend fun fetchNotificationSettings(apiUrl: MutableState<String>, token: MutableState<String>): NotificationSettings =
    authedApi(apiUrl, token).notificationSettings()
