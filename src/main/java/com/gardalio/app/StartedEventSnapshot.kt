package com.gardalio.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * A refused join or decline may mean the meetup began meanwhile. The events are reloaded in the
 * background; the event comes back marked as started when the server said so, else null.
 */
internal fun startedEventSnapshot(
    scope: CoroutineScope,
    events: MutableState<List<CyprusEvent>>,
    apiUrl: MutableState<String>,
    token: MutableState<String>,
    error: Exception,
    event: CyprusEvent,
): CyprusEvent? {
    scope.launch {
        runCatching { authedApi(apiUrl, token).events() }.onSuccess { events.value = it }
    }
    val started = error is ApiException && error.error.contains("started", ignoreCase = true)
    return if (started) event.copy(hasStarted = true) else null
}
