/*
 * Deletes an event through the API and, only after that call returns, removes it by id from the
 * shared list; onDone then receives true or false with the message text.
 */
package com.gardalio.app

import androidx.compose.runtime.MutableState

internal suspend fun deleteMeetup(
    event: CyprusEvent,
    onDone: (Boolean, String) -> Unit,
    apiUrl: MutableState<String>,
    token: MutableState<String>,
    events: MutableState<List<CyprusEvent>>,
    message: MutableState<String>
) {
    try {
        authedApi(apiUrl, token).deleteEvent(event.id)
        events.value = events.value.filterNot { it.id == event.id }
        message.value = "Event gelöscht."
        onDone(true, message.value)
    } catch (error: Exception) {
        message.value = "Event konnte nicht gelöscht werden: ${error.message}"
        onDone(false, message.value)
    }
}
