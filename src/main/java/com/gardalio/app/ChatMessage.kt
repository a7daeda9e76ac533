/*
 * Immutable value for one chat message, with its timestamp kept as a raw string.
 */
package com.gardalio.app

data class ChatMessage(
    val id: String,
    val chatId: String,
    val senderId: String,
    val senderName: String,
    val body: String,
    val createdAt: String,
)
