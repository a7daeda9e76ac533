/*
 * Internal summary of one chat, holding last message text, timestamp string, a member count and
 * member profiles.
 */
package com.gardalio.app

internal data class ChatSummary(
    val id: String,
    val type: String,
    val title: String,
    val eventId: String,
    val groupId: String,
    val lastMessage: String,
    val lastAt: String,
    val memberCount: Int,
    val members: List<MemberProfile>,
)
