package com.gardalio.app

import androidx.compose.runtime.MutableState

/**
 * Returns the result of the save call, not the settings passed in. Errors reach the caller.
 */
internal suspend fun saveNotificationSettingsCoroutine(
    settings: NotificationSettings,
    apiUrl: MutableState<String>,
    token: MutableState<String>
): NotificationSettings =
    gardaLioAppAuthedApi(apiUrl, token).saveNotificationSettings(settings)
