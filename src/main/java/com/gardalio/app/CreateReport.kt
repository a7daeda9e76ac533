package com.gardalio.app

import androidx.compose.runtime.MutableState

/**
 * targetType and targetId are passed unchecked; any value is sent as given.
 */
suspend fun createReport(apiUrl: MutableState<String>, token: MutableState<String>, targetType: String, targetId: String, title: String, details: String) =
    authedApi(apiUrl, token).createReport(targetType, targetId, title, details)
