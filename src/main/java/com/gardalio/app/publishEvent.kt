package com.gardalio.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * The wizard's publish action. The step bar lets a member jump past unchecked steps, so every
 * step is checked again here and the first incomplete one is shown instead. The start is the
 * Cyprus local date and time with its offset, e.g. "2025-07-01T18:30:00+03:00"; coordinates come
 * only from a picked place. A created event goes to [onCreated]; a failure ends the saving state
 * with the message.
 */
internal fun publishEvent(
    language: String,
    step: MutableState<Int>,
    title: MutableState<String>,
    description: MutableState<String>,
    durationHint: MutableState<String>,
    category: MutableState<String>,
    activity: MutableState<String>,
    eventDate: MutableState<String>,
    eventTime: MutableState<String>,
    city: MutableState<String>,
    venue: MutableState<String>,
    selectedPlace: MutableState<IslandPlace?>,
    participantLimit: Int,
    visibility: MutableState<String>,
    participantDetails: MutableState<String>,
    genderRestriction: MutableState<String>,
    age: Int,
    delta: Int,
    eventLanguage: MutableState<String>,
    inviteName: MutableState<String>,
    inviteEmail: MutableState<String>,
    creating: MutableState<Boolean>,
    createStatus: MutableState<String>,
    onCreateEvent: (String, String, String, String, String, String, Double?, Double?, Int, String, String, String, Int, Int, String, String, String, String, (CyprusEvent?, String?) -> Unit) -> Unit,
    onCreated: (CyprusEvent, String) -> Unit
) {
    val incomplete = (0..2).firstOrNull { !canContinue(language, mutableStateOf(it), title, description, category, eventDate, eventTime, city, venue) }
    if (incomplete != null) {
        step.value = incomplete
        return
    }
    creating.value = true
    createStatus.value = ""
    onCreateEvent(
        title.value.trim(),
        descriptionWithDuration(description.value, durationHint.value),
        city.value.trim(),
        venue.value.trim(),
        "${eventDate.value}T${eventTime.value}:00${cyprusOffset(eventDate.value, eventTime.value)}",
        category.value,
        selectedPlace.value?.latitude,
        selectedPlace.value?.longitude,
        participantLimit,
        visibility.value,
        participantDetails.value,
        genderRestriction.value,
        age,
        delta,
        activity.value,
        eventLanguage.value,
        inviteEmail.value.trim(),
        inviteName.value.trim()
    ) { event, message ->
        if (event == null) {
            creating.value = false
            createStatus.value = message.orEmpty()
        } else {
            onCreated(event, message.orEmpty())
        }
    }
}
