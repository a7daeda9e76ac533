/*
 * Holds a participant's id, display name and avatar URL as one value.
 */
package com.gardalio.app

data class ParticipantPreview(
    val id: String,
    val displayName: String,
    val avatarUrl: String
)
