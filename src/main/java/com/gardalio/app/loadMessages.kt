/*
 * Fetches the messages of one chat by its ID through authedApi, suspending until they arrive.
 */
package com.gardalio.app

import androidx.compose.runtime.MutableState

internal suspend fun loadMessages(apiUrlState: MutableState<String>, tokenState: MutableState<String>, chatId: String): List<ChatMessage> =
    authedApi(apiUrlState, tokenState).messages(chatId)
