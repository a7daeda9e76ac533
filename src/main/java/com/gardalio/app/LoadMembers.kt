/*
 * Returns the members list from the client given by authedApi, with no filtering or sorting.
 */
package com.gardalio.app

import androidx.compose.runtime.MutableState

internal suspend fun loadMembers(apiUrl: MutableState<String>, token: MutableState<String>): List<MemberProfile> {
    return authedApi(apiUrl, token).members()
}
