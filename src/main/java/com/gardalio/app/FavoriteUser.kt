/*
 * Forwards userId to the favoriteUser call of the client from authedApi and returns the resulting
 * MemberProfile.
 */
package com.gardalio.app

import androidx.compose.runtime.MutableState

internal suspend fun favoriteUser(
    userId: String,
    apiUrl: MutableState<String>,
    token: MutableState<String>
): MemberProfile {
    return authedApi(apiUrl, token).favoriteUser(userId)
}
