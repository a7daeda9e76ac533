/*
 * Blocks a user through authedApi, always sending the same fixed German reason text with the
 * request.
 */
package com.gardalio.app

import androidx.compose.runtime.MutableState

internal suspend fun blockUserAction(apiUrlState: MutableState<String>, tokenState: MutableState<String>, userId: String) {
    authedApi(apiUrlState, tokenState).blockUser(userId, "Aus der Android-App blockiert.")
}
