/*
 * Lifts a block on a user through authedApi; unlike blocking, no reason text is sent.
 */
package com.gardalio.app

import androidx.compose.runtime.MutableState

internal suspend fun unblockUserAction(apiUrlState: MutableState<String>, tokenState: MutableState<String>, userId: String) {
    authedApi(apiUrlState, tokenState).unblockUser(userId)
}
