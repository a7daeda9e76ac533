/*
 * Forwards userId to the client's unfavoriteUser call and returns its String result as is, without
 * wrapping errors.
 */
package com.gardalio.app

import androidx.compose.runtime.MutableState

suspend fun unfavoriteUser(
    userId: String,
    apiUrl: MutableState<String>,
    token: MutableState<String>
): String {
    return authedApi(apiUrl, token).unfavoriteUser(userId)
}
