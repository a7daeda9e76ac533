package com.gardalio.app

import androidx.compose.runtime.MutableState

internal suspend fun checkInEventAndRefresh(
    event: CyprusEvent,
    onDone: (CyprusEvent?, String) -> Unit,
    apiUrl: MutableState<String>,
    token: MutableState<String>,
    events: MutableState<List<CyprusEvent>>,
    user: MutableState<UserProfile?>,
    message: MutableState<String>,
    language: MutableState<String>
) {
    try {
        val api = authedApi(apiUrl, token)
        val updated = api.checkInEvent(event.id)
        // The updated event goes first and is filtered out of the refetched list, so it appears
        // exactly once. A failed refetch keeps the lists held so far: the check-in is saved.
        events.value = listOf(updated) + runCatching { api.events() }.getOrDefault(events.value).filterNot { it.id == updated.id }
        user.value = runCatching { api.me() }.getOrDefault(user.value)
        val success = "Check-in gespeichert. Trust wurde aktualisiert."
        message.value = success
        onDone(updated, success)
    } catch (ex: Exception) {
        val error = "Check-in fehlgeschlagen: ${apiErrorText(language.value, ex)}"
        message.value = error
        onDone(null, error)
    }
}
