/*
 * Fetches the blocked users, as member profiles, through the client authedApi returns for both
 * states.
 */
package com.gardalio.app

import androidx.compose.runtime.MutableState

internal suspend fun loadBlockedUsers(apiUrlState: MutableState<String>, tokenState: MutableState<String>): List<MemberProfile> =
    authedApi(apiUrlState, tokenState).blockedUsers()
