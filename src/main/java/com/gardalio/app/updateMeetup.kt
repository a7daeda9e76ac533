/*
 * Sends the edited fields of an existing event through the authenticated client, then reloads the
 * shared events list with the updated event placed first. Coordinates are not edited here, because
 * the event's stored latitude and longitude are sent back unchanged. If any call throws, the list
 * is left as it was, and onDone receives null with a message built from tx and apiErrorText.
 */
package com.gardalio.app

import androidx.compose.runtime.MutableState

internal suspend fun updateMeetup(
    event: CyprusEvent,
    title: String,
    description: String,
    city: String,
    venue: String,
    startsAt: String,
    category: String,
    maxParticipants: Int,
    visibility: String,
    participantDetails: String,
    genderRestriction: String,
    ageRecommendation: Int,
    ageDelta: Int,
    activity: String,
    eventLanguage: String,
    onDone: (CyprusEvent?, String) -> Unit,
    apiUrl: MutableState<String>,
    token: MutableState<String>,
    events: MutableState<List<CyprusEvent>>,
    message: MutableState<String>,
    language: MutableState<String>
) {
    try {
        val client = authedApi(apiUrl, token)
        // The id and coordinates come from the original event, while every other field comes from
        // the parameters.
        val updatedEvent = client.updateEvent(
            eventId = event.id,
            title = title,
            description = description,
            city = city,
            venue = venue,
            startsAt = startsAt,
            category = category,
            maxParticipants = maxParticipants,
            visibility = visibility,
            participantDetails = participantDetails,
            genderRestriction = genderRestriction,
            ageRecommendation = ageRecommendation,
            ageDelta = ageDelta,
            latitude = event.latitude,
            longitude = event.longitude,
            activity = activity,
            eventLanguage = eventLanguage
        )
        // The server list is filtered by the updated id to avoid a duplicate entry; for example,
        // an updated id of 4 with a server list of [4, 9] gives [4, 9].
        events.value = listOf(updatedEvent) + client.events().filterNot { it.id == updatedEvent.id }
        // This success text is fixed and ignores the language setting, unlike the failure text
        // below.
        message.value = "Event aktualisiert."
        onDone(updatedEvent, message.value)
    } catch (error: Exception) {
        message.value = "${tx(language.value, "Treffen konnte nicht gespeichert werden", "Meetup could not be saved", "Η συνάντηση δεν αποθηκεύτηκε", "Не удалось сохранить встречу", "无法保存聚会")}: ${apiErrorText(language.value, error)}"
        onDone(null, message.value)
    }
}
