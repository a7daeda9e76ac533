/*
 * Holds one profile change request: its type, status, public URL and timestamps.
 */
package com.gardalio.app

data class ProfileChangeRequest(
    val id: String,
    val requestType: String,
    val status: String,
    val publicUrl: String,
    val createdAt: String,
    val reviewedAt: String
)
