/*
 * Fetches the details of one member by ID through authedApi, suspending until the call returns.
 */
package com.gardalio.app

import androidx.compose.runtime.MutableState

internal suspend fun loadMemberDetail(
    apiUrlState: MutableState<String>,
    tokenState: MutableState<String>,
    memberId: String,
): MemberDetail =
    authedApi(apiUrlState, tokenState).memberDetail(memberId)
