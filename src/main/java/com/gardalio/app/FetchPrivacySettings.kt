/*
 * Fetches privacy settings through the client returned by authedApi(apiUrl, token).
 */
package com.gardalio.app

import androidx.compose.runtime.MutableState

suspend fun fetchPrivacySettings(apiUrl: MutableState<String>, token: MutableState<String>) = authedApi(apiUrl, token).privacySettings()
