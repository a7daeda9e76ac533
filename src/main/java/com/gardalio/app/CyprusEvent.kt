/*
 * Holds one event as an immutable record with value-based equality and copy(), carrying its
 * listing details, participant counts, the current user's status and optional coordinates.
 */
package com.gardalio.app

/**
 * Only latitude and longitude are nullable, so missing coordinates show as null, while the
 * defaulted text fields fall back to empty strings. participantPreviews has a default but the
 * following waitlistCount does not, so a caller can leave out the preview list only by using named
 * arguments.
 */
internal data class CyprusEvent(
    val id: String,
    val title: String,
    val description: String,
    val city: String,
    val venue: String,
    val startsAt: String,
    val maxParticipants: Int,
    val category: String,
    val visibility: String,
    val participantDetails: String,
    val genderRestriction: String,
    val ageRecommendation: Int,
    val ageDelta: Int,
    val participants: Int,
    val participantPreviews: List<ParticipantPreview> = emptyList(),
    val waitlistCount: Int,
    val userStatus: String,
    val checkedIn: Boolean,
    val inviteCode: String,
    val inviteCount: Int,
    val creatorId: String,
    val latitude: Double?,
    val longitude: Double?,
    val isFavorite: Boolean = false,
    val favoriteCreatedAt: String = "",
    val chatId: String = "",
    val isOfficial: Boolean = false,
    val attendanceConfirmed: Boolean = false,
    val captainName: String = "",
    val captainBadge: String = "",
    val imageUrl: String = "",
    val declinedCount: Int = 0,
    val isHighlighted: Boolean = false,
    val hostBusiness: Boolean = false,
    val captainUserId: String = "",
    val activity: String = "",
    val eventLanguage: String = "",
    val hasStarted: Boolean = false,
    val isInvited: Boolean = false,
)
