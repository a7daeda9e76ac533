/*
 * Opens a direct chat with one other user through authedApi and returns that chat's summary.
 */
package com.gardalio.app

import androidx.compose.runtime.MutableState

internal suspend fun createDirectChat(apiUrlState: MutableState<String>, tokenState: MutableState<String>, otherUserId: String): ChatSummary =
    authedApi(apiUrlState, tokenState).createDirectChat(otherUserId)
