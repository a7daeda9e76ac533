package com.gardalio.app

import androidx.compose.runtime.MutableState

internal suspend fun leaveEventAndRefresh(
    event: CyprusEvent,
    onDone: (CyprusEvent?, String) -> Unit,
    apiUrl: MutableState<String>,
    token: MutableState<String>,
    events: MutableState<List<CyprusEvent>>,
    message: MutableState<String>,
    language: MutableState<String>,
) {
    try {
        val client = authedApi(apiUrl, token)
        val updated = client.leaveEvent(event.id)
        // The leave response comes first and refetched entries with its id are dropped, so that id
        // appears once.
        events.value = listOf(updated) + client.events().filterNot { it.id == updated.id }
        message.value = "Teilnahme abgesagt."
        onDone(updated, "Teilnahme abgesagt.")
    } catch (error: Exception) {
        val msg = prefixedApiError(
            language.value,
            tx(language.value, "Absage konnte nicht gespeichert werden", "Cancellation could not be saved", "Η ακύρωση δεν αποθηκεύτηκε", "Отказ не сохранён", "无法保存取消"),
            error,
        )
        message.value = msg
        // Unlike join and decline, a failed leave passes no event to onDone.
        onDone(null, msg)
    }
}
