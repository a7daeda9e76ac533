/*
 * Sends the settings through the authenticated API and returns what that call returns, changing no
 * state itself.
 */
package com.gardalio.app

import androidx.compose.runtime.MutableState

internal suspend fun saveNotificationSettings(
    settings: NotificationSettings,
    apiUrl: MutableState<String>,
    token: MutableState<String>
): NotificationSettings =
    authedApi(apiUrl, token).saveNotificationSettings(settings)
