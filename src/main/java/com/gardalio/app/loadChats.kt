/*
 * Fetches the chat summaries through the client authedApi returns for the URL and token states.
 */
package com.gardalio.app

import androidx.compose.runtime.MutableState

internal suspend fun loadChats(apiUrlState: MutableState<String>, tokenState: MutableState<String>): List<ChatSummary> =
    authedApi(apiUrlState, tokenState).chats()
