package com.gardalio.app

import androidx.compose.runtime.MutableState

/**
 * The meetup as it will look once published, hosted by [user]. Only shown, never sent: the ids and
 * counts are empty, and the invite fields and the exact-place choice have no place on the card.
 */
internal fun previewEvent(
    participantLimit: Int,
    age: Int,
    delta: Int,
    user: UserProfile,
    title: MutableState<String>,
    language: String,
    description: MutableState<String>,
    durationHint: MutableState<String>,
    city: MutableState<String>,
    selectedPlace: MutableState<IslandPlace?>,
    exactPlaceVisibility: MutableState<String>,
    venue: MutableState<String>,
    eventDate: MutableState<String>,
    eventTime: MutableState<String>,
    category: MutableState<String>,
    visibility: MutableState<String>,
    participantDetails: MutableState<String>,
    genderRestriction: MutableState<String>,
    inviteName: MutableState<String>,
    inviteEmail: MutableState<String>,
    activity: MutableState<String>,
    eventLanguage: MutableState<String>
): CyprusEvent = CyprusEvent(
    id = "",
    title = title.value,
    description = descriptionWithDuration(description.value, durationHint.value),
    city = city.value,
    venue = venue.value,
    startsAt = "${eventDate.value}T${eventTime.value}:00${cyprusOffset(eventDate.value, eventTime.value)}",
    maxParticipants = participantLimit,
    category = category.value,
    visibility = visibility.value,
    participantDetails = participantDetails.value,
    genderRestriction = genderRestriction.value,
    ageRecommendation = age,
    ageDelta = delta,
    participants = 0,
    waitlistCount = 0,
    userStatus = "",
    checkedIn = false,
    inviteCode = "",
    inviteCount = 0,
    creatorId = user.id,
    latitude = selectedPlace.value?.latitude,
    longitude = selectedPlace.value?.longitude,
    captainName = user.displayName,
    activity = activity.value,
    eventLanguage = eventLanguage.value
)
