/*
 * Sends a message body to a chat through authedApi and returns the message the API gives back.
 */
package com.gardalio.app

import androidx.compose.runtime.MutableState

internal suspend fun sendMessage(
    apiUrlState: MutableState<String>,
    tokenState: MutableState<String>,
    chatId: String,
    body: String,
): ChatMessage =
    authedApi(apiUrlState, tokenState).sendMessage(chatId, body)
