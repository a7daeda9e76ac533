/*
 * Holds one member's profile as an immutable data class, so instances compare by value and changes
 * are made with copy().
 */
package com.gardalio.app

/**
 * Fields from id through trustScore must always be given; the rest default to false, zero, an
 * empty string or null when omitted.
 */
internal data class MemberProfile(
    val id: String,
    val displayName: String,
    val profileType: String,
    val city: String,
    val avatarUrl: String,
    val premiumTier: String,
    val role: String,
    val verified: Boolean,
    val trustScore: Int,
    val isFavorite: Boolean = false,
    val favoriteCreatedAt: String = "",
    val sharedEvents: Int = 0,
    val checkedInTogether: Boolean = false,
    val participantStatus: String = "",
    val attendanceConfirmed: Boolean = false,
    val age: Int? = null,
    val avatarPending: Boolean = false
)
