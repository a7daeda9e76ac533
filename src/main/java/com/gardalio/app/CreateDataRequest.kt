package com.gardalio.app

import androidx.compose.runtime.MutableState

/**
 * type and details are free strings; no allowed values are enforced here.
 */
suspend fun createDataRequest(apiUrl: MutableState<String>, token: MutableState<String>, type: String, details: String) = authedApi(apiUrl, token).createDataRequest(type, details)
