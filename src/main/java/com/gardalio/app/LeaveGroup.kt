/*
 * Leaves group groupId via authedApi built from apiUrl and token.
 */
package com.gardalio.app

import androidx.compose.runtime.MutableState

suspend fun leaveGroup(apiUrl: MutableState<String>, token: MutableState<String>, groupId: String) = authedApi(apiUrl, token).leaveGroup(groupId)
