/*
 * Immutable community group record with userStatus and userRole held as plain strings, linked to a
 * chat through chatId.
 */
package com.gardalio.app

data class CommunityGroup(
    val id: String,
    val title: String,
    val description: String,
    val city: String,
    val category: String,
    val visibility: String,
    val creatorId: String,
    val chatId: String,
    val memberCount: Int,
    val userStatus: String,
    val userRole: String,
)
