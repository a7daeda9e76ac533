/*
 * Returns the MemberProfile list from the client's favoriteMembers call, with no filtering here.
 */
package com.gardalio.app

import androidx.compose.runtime.MutableState

internal suspend fun loadFavoriteMembers(apiUrl: MutableState<String>, token: MutableState<String>): List<MemberProfile> {
    return authedApi(apiUrl, token).favoriteMembers()
}
