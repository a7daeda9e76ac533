/*
 * Asks the client from authedApi for the participants of eventId and returns their MemberProfile
 * list unchanged.
 */
package com.gardalio.app

import androidx.compose.runtime.MutableState

internal suspend fun loadEventParticipants(
    eventId: String,
    apiUrl: MutableState<String>,
    token: MutableState<String>
): List<MemberProfile> {
    return authedApi(apiUrl, token).eventParticipants(eventId)
}
