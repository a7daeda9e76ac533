/*
 * Returns the knownPeople list from the client obtained through authedApi, passed through
 * unchanged.
 */
package com.gardalio.app

import androidx.compose.runtime.MutableState

internal suspend fun loadKnownPeople(apiUrl: MutableState<String>, token: MutableState<String>): List<MemberProfile> {
    return authedApi(apiUrl, token).knownPeople()
}
