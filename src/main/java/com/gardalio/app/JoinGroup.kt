/*
 * Joins group groupId via authedApi built from apiUrl and token.
 */
package com.gardalio.app

import androidx.compose.runtime.MutableState

suspend fun joinGroup(apiUrl: MutableState<String>, token: MutableState<String>, groupId: String) = authedApi(apiUrl, token).joinGroup(groupId)
