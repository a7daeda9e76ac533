/*
 * Polls the backend on a fixed interval by calling the shared refresh function with the session,
 * user, event and version state passed in at construction.
 */
package com.gardalio.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class AutoRefreshLoop(
    private val loading: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val token: MutableState<String>,
    private val store: SessionStore,
    private val apiUrl: MutableState<String>,
    private val user: MutableState<UserProfile?>,
    private val language: MutableState<String>,
    private val events: MutableState<List<CyprusEvent>>,
    private val message: MutableState<String>,
    private val latestVersion: MutableState<AppVersion?>
) {
    // Refreshes every 10 seconds, skipping a tick while a refresh is still running
    suspend fun run() {
        while (true) {
            // The wait comes before the check, so the first refresh runs ten seconds after run
            // starts, and cancelling the coroutine stops this endless loop.
            delay(10_000)
            if (!loading.value) {
                refresh(scope, token, loading, store, apiUrl, user, language, events, message, latestVersion)
            }
        }
    }
}
