/*
 * Creates a group chat with a title and participant IDs through authedApi, returning the new
 * chat's summary.
 */
package com.gardalio.app

import androidx.compose.runtime.MutableState

internal suspend fun createGroupChat(
    apiUrlState: MutableState<String>,
    tokenState: MutableState<String>,
    title: String,
    participantIds: List<String>,
): ChatSummary =
    authedApi(apiUrlState, tokenState).createGroupChat(title, participantIds)
