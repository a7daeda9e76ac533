package com.gardalio.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal suspend fun joinEventAndRefresh(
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
        val updated = client.joinEvent(event.id)
        // The join response comes first and refetched entries with its id are dropped, so that id
        // appears once.
        events.value = listOf(updated) + client.events().filterNot { it.id == updated.id }
        // Only a waitlisted result gets a message. Otherwise the message is empty.
        val msg = if (updated.userStatus == "waitlisted") "Du bist auf der Warteliste." else ""
        message.value = msg
        onDone(updated, msg)
    } catch (error: Exception) {
        val msg = prefixedApiError(
            language.value,
            tx(language.value, "Teilnahme konnte nicht gespeichert werden", "Attendance could not be saved", "Η συμμετοχή δεν αποθηκεύτηκε", "Участие не сохранено", "无法保存报名"),
            error,
        )
        message.value = msg
        // A failure hands back startedEventSnapshot's result, not null.
        onDone(startedEventSnapshot(scope, events, apiUrl, token, error, event), msg)
    }
}
