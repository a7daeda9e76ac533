/*
 * Holds one user's profile as plain values, with equality and copying from the data class.
 */
package com.gardalio.app

/**
 * The last five parameters have defaults: radius 25 km, birthDateSet true, avatarPending and
 * ageVisible false, age 0.
 */
internal data class UserProfile(
    val id: String,
    val email: String,
    val displayName: String,
    val profileType: String,
    val city: String,
    val preferredLanguage: String,
    val bio: String,
    val avatarUrl: String,
    val premiumTier: String,
    val role: String,
    val verified: Boolean,
    val trustScore: Int,
    val radiusKm: Int = 25,
    val birthDateSet: Boolean = true,
    val avatarPending: Boolean = false,
    val ageVisible: Boolean = false,
    val age: Int = 0
)
