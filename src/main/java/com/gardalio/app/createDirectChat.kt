package com.gardalio.app

import androidx.compose.runtime.MutableState

/**
 * otherUserId is the single counterpart, and the current user is not passed.
 */
private suspend fun createDirectChat(apiUrlState: MutableState<String>, tokenState: MutableState<String>, otherUserId: String): ChatSummary =
    authedApi(apiUrlState, tokenState).createDirectChat(otherUserId)
