package com.gardalio.app

import androidx.compose.runtime.MutableState

/**
 * Sends the stored device token and returns the server's string unchanged. Errors reach the
 * caller.
 */
internal suspend fun preparePush(store: SessionStore, apiUrl: MutableState<String>, token: MutableState<String>): String =
    authedApi(apiUrl, token).preparePush(store.deviceToken())
