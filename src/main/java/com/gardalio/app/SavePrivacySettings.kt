/*
 * Passes the PrivacySettings object as is to the authedApi client's savePrivacySettings.
 */
package com.gardalio.app

import androidx.compose.runtime.MutableState

suspend fun savePrivacySettings(apiUrl: MutableState<String>, token: MutableState<String>, settings: PrivacySettings) = authedApi(apiUrl, token).savePrivacySettings(settings)
