package com.gardalio.app

import androidx.compose.runtime.MutableState

/**
 * category, message and contactEmail are all Strings, so swapping two still compiles.
 */
suspend fun createSupportTicket(apiUrl: MutableState<String>, token: MutableState<String>, category: String, message: String, contactEmail: String) = authedApi(apiUrl, token).createSupportTicket(category, message, contactEmail)
