/*
 * Favorites event id, then rebuilds events from a fresh fetch with the returned event first.
 */
package com.gardalio.app

import androidx.compose.runtime.MutableState

internal suspend fun favoriteEventAndRefresh(apiUrl: MutableState<String>, token: MutableState<String>, events: MutableState<List<CyprusEvent>>, id: String): CyprusEvent {
    val event = authedApi(apiUrl, token).favoriteEvent(id)
    // Filtering avoids a duplicate entry.
    events.value = listOf(event) + authedApi(apiUrl, token).events().filterNot { it.id == event.id }
    return event
}
