/*
 * Fetches notifications through the client returned by authedApi(apiUrl, token).
 */
package com.gardalio.app

import androidx.compose.runtime.MutableState

internal suspend fun fetchNotifications(apiUrl: MutableState<String>, token: MutableState<String>) = authedApi(apiUrl, token).notifications()
