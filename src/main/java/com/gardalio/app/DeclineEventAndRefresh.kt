package com.gardalio.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal suspend fun declineEventAndRefresh(
    event: CyprusEvent,
    onDone: (CyprusEvent?, String) -> Unit,
    apiUrl: MutableState<String>,
    token: MutableState<String>,
    events: MutableState<List<CyprusEvent>>,
    message: MutableState<String>,
    language: MutableState<String>,
    scope: CoroutineScope,
) {
    try {
        val client = authedApi(apiUrl, token)
        val updated = client.declineEvent(event.id)
        // The decline response comes first and refetched entries with the same id are dropped, so
        // each id appears once.
        events.value = listOf(updated) + client.events().filterNot { it.id == updated.id }
        val msg = tx(language.value, "Schade - deine Absage ist gespeichert.", "Too bad - your decline is saved.", "Too bad - your decline is saved.", "Too bad - your decline is saved.", "Too bad - your decline is saved.")
        message.value = msg
        onDone(updated, msg)
    } catch (error: Exception) {
        val msg = prefixedApiError(
            language.value,
            tx(language.value, "Absage konnte nicht gespeichert werden", "Decline could not be saved", "Decline could not be saved", "Decline could not be saved", "Decline could not be saved"),
            error,
        )
        message.value = msg
        // As in join, a failure passes startedEventSnapshot's result, built from the error and the
        // original event, rather than null.
        onDone(startedEventSnapshot(scope, events, apiUrl, token, error, event), msg)
    }
}
