/*
 * Fetches profile requests through the client returned by authedApi(apiUrl, token).
 */
package com.gardalio.app

import androidx.compose.runtime.MutableState

suspend fun fetchProfileRequests(apiUrl: MutableState<String>, token: MutableState<String>) = authedApi(apiUrl, token).profileRequests()
