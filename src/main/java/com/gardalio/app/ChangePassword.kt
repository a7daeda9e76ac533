/*
 * Changes the password through the authenticated API and, only when a non-blank token comes back,
 * puts it in state and the session store.
 */
package com.gardalio.app

import androidx.compose.runtime.MutableState

internal suspend fun changePassword(
    currentPassword: String,
    newPassword: String,
    store: SessionStore,
    apiUrl: MutableState<String>,
    token: MutableState<String>
) {
    val api = authedApi(apiUrl, token)
    val newToken = api.changePassword(currentPassword, newPassword)
    if (newToken.isNotBlank()) {
        token.value = newToken
        store.save(newToken, apiUrl.value)
    }
}
