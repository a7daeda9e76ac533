/*
 * Fetches AdminStats through the client that authedApi returns for apiUrl and token.
 */
package com.gardalio.app

import androidx.compose.runtime.MutableState

suspend fun loadAdminStats(apiUrl: MutableState<String>, token: MutableState<String>): AdminStats {
    return authedApi(apiUrl, token).adminStats()
}
