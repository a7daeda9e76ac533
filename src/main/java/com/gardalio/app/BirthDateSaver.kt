/*
 * Saves the user's birth date through the authenticated API, then reloads events and puts both
 * results into Compose state.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.MutableState

internal class BirthDateSaver(
    private val box: BoxScope,
    private val apiUrl: MutableState<String>,
    private val token: MutableState<String>,
    private val events: MutableState<List<CyprusEvent>>,
    private val message: MutableState<String>,
    private val user: MutableState<UserProfile?>
) {
    suspend operator fun invoke(date: String) {
        val api = authedApi(apiUrl, token)
        val updatedUser = api.setBirthDate(date)
        // A failed event fetch keeps the current list rather than failing the save; a setBirthDate
        // error throws before any state changes.
        val updatedEvents = runCatching { api.events() }.getOrElse { events.value }
        events.value = updatedEvents
        message.value = ""
        user.value = updatedUser
    }
}
