package com.gardalio.app

import androidx.compose.runtime.MutableState

/**
 * reportedEventId and reportedUserId are passed unchecked; any value is sent as given.
 */
suspend fun createReport(apiUrl: MutableState<String>, token: MutableState<String>, reportedEventId: String, reportedUserId: String, reason: String, details: String) =
    authedApi(apiUrl, token).createReport(reportedEventId, reportedUserId, reason, details)
