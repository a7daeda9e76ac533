package com.gardalio.app

import androidx.compose.runtime.MutableState

/**
 * category, subject and body are all Strings, so swapping two still compiles.
 */
suspend fun createSupportTicket(apiUrl: MutableState<String>, token: MutableState<String>, category: String, subject: String, body: String) = authedApi(apiUrl, token).createSupportTicket(category, subject, body)
