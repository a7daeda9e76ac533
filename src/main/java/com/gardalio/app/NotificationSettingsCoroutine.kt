package com.gardalio.app

import androidx.compose.runtime.MutableState

/**
 * Uses the current URL and token at call time. Errors reach the caller.
 */
internal suspend fun notificationSettingsCoroutine(apiUrl: MutableState<String>, token: MutableState<String>): NotificationSettings =
    gardaLioAppAuthedApi(apiUrl, token).notificationSettings()
