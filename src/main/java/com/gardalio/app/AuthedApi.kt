package com.gardalio.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.io.IOException

// Reads the URL and token at call time, so a client never outlives a sign-in or a new server.
internal fun authedApi(apiUrl: MutableState<String>, token: MutableState<String>): ApiClient =
    ApiClient(apiUrl.value, token.value)

/**
 * Ends the session on this device at once. The server logout follows in the background; until it
 * gets through, the store keeps it as a pending logout.
 */
internal fun signOutLocally(
    store: SessionStore,
    scope: CoroutineScope,
    token: MutableState<String>,
    apiUrl: MutableState<String>,
    user: MutableState<UserProfile?>,
    events: MutableState<List<CyprusEvent>>,
    requestedEvent: MutableState<CyprusEvent?>,
    selected: MutableState<Section>,
) {
    val oldToken = token.value
    if (oldToken.isNotBlank()) store.addPendingLogout(apiUrl.value, oldToken)
    store.clearTokenIf(oldToken)
    token.value = ""
    user.value = null
    events.value = emptyList()
    requestedEvent.value = null
    selected.value = Section.Home
    scope.launch { sendPendingLogouts(store) }
}

// A logout the server answered, even with an error, is done; one that found no server stays.
internal suspend fun sendPendingLogouts(store: SessionStore) {
    for (entry in store.pendingLogouts()) {
        val parts = entry.split('\t', limit = 2)
        try {
            ApiClient(parts[0], parts.getOrElse(1) { "" }).logout()
            store.removePendingLogout(entry)
        } catch (error: ApiException) {
            store.removePendingLogout(entry)
        } catch (error: IOException) {
        }
    }
}
