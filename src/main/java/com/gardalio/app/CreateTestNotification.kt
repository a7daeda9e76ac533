/*
 * Asks the client returned by authedApi(apiUrl, token) to create a test notification.
 */
package com.gardalio.app

import androidx.compose.runtime.MutableState

internal suspend fun createTestNotification(apiUrl: MutableState<String>, token: MutableState<String>) = authedApi(apiUrl, token).createTestNotification()
