/*
 * Creates a meetup through the authenticated API client, optionally sends one invitation, then
 * reloads the shared events list with the new event placed first. The outcome goes to both message
 * and onDone: the created event on success, or null on failure, always paired with the same text
 * that was stored in message.
 */
package com.gardalio.app

import androidx.compose.runtime.MutableState

internal suspend fun createMeetup(
    title: String,
    description: String,
    city: String,
    venue: String,
    startsAt: String,
    category: String,
    latitude: Double?,
    longitude: Double?,
    maxParticipants: Int,
    visibility: String,
    participantDetails: String,
    genderRestriction: String,
    ageRecommendation: Int,
    ageDelta: Int,
    activity: String,
    eventLanguage: String,
    inviteEmail: String,
    inviteName: String,
    onDone: (CyprusEvent?, String) -> Unit,
    apiUrl: MutableState<String>,
    token: MutableState<String>,
    events: MutableState<List<CyprusEvent>>,
    message: MutableState<String>,
    language: MutableState<String>
) {
    try {
        // One client serves the create, invite and reload calls below, so all three use the same
        // apiUrl and token values.
        val client = authedApi(apiUrl, token)
        val created = client.createEvent(
            title = title,
            description = description,
            city = city,
            venue = venue,
            startsAt = startsAt,
            category = category,
            latitude = latitude,
            longitude = longitude,
            maxParticipants = maxParticipants,
            visibility = visibility,
            participantDetails = participantDetails,
            genderRestriction = genderRestriction,
            ageRecommendation = ageRecommendation,
            ageDelta = ageDelta,
            activity = activity,
            eventLanguage = eventLanguage
        )
        // The invitation is sent if either field is non-blank; the other field is passed through
        // even when it is blank.
        if (inviteEmail.isNotBlank() || inviteName.isNotBlank()) {
            // If this call throws, the catch reports a failure even though the event was already
            // created on the server.
            client.inviteToEvent(created.id, inviteName, inviteEmail)
        }
        // The server list is filtered by id so the new event is not listed twice; for example, if
        // the created id is 7 and the server returns [3, 7, 5], the result is [7, 3, 5].
        events.value = listOf(created) + client.events().filterNot { it.id == created.id }
        // Only the exact value "closed" gives the premium text; every other visibility gets the
        // public text, and neither depends on language.
        message.value = if (visibility == "closed") "Geschlossenes Premium-Event erstellt." else "Öffentliches Event erstellt."
        onDone(created, message.value)
    } catch (error: Exception) {
        message.value = "${tx(language.value, "Treffen konnte nicht erstellt werden", "Meetup could not be created", "Η συνάντηση δεν δημιουργήθηκε", "Не удалось создать встречу", "无法创建聚会")}: ${apiErrorText(language.value, error)}"
        onDone(null, message.value)
    }
}
