package com.gardalio.app

import androidx.compose.runtime.MutableState

internal suspend fun checkInCoroutine(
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
        val api = gardaLioAppAuthedApi(apiUrl, token)
        val updated = api.checkInEvent(event.id)
        // The updated event goes first and is filtered out of the refetched list, so it appears
        // exactly once.
        events.value = listOf(updated) + api.events().filterNot { it.id == updated.id }
        user.value = api.me()
        val success = "Check-in gespeichert. Trust wurde aktualisiert."
        message.value = success
        onDone(updated, success)
    } catch (ex: Exception) {
        val error = "Check-in fehlgeschlagen: ${apiErrorText(language.value, ex)}"
        message.value = error
        onDone(null, error)
    }
}
