/*
 * Unfavorites event id, replaces events with a fresh full fetch, and returns the unfavorite call's
 * string result.
 */
package com.gardalio.app

import androidx.compose.runtime.MutableState

internal suspend fun unfavoriteEventAndRefresh(apiUrl: MutableState<String>, token: MutableState<String>, events: MutableState<List<CyprusEvent>>, id: String): String {
    val result = authedApi(apiUrl, token).unfavoriteEvent(id)
    events.value = authedApi(apiUrl, token).events()
    return result
}
