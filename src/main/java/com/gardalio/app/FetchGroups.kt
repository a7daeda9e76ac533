/*
 * Fetches groups via authedApi built from apiUrl and token.
 */
package com.gardalio.app

import androidx.compose.runtime.MutableState

suspend fun fetchGroups(apiUrl: MutableState<String>, token: MutableState<String>) = authedApi(apiUrl, token).groups()
