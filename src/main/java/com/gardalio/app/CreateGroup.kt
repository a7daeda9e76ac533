package com.gardalio.app

import androidx.compose.runtime.MutableState

/**
 * Fields are forwarded unvalidated in this order; empty strings pass straight through.
 */
suspend fun createGroup(apiUrl: MutableState<String>, token: MutableState<String>, name: String, country: String, city: String, address: String, description: String) =
    authedApi(apiUrl, token).createGroup(name, country, city, address, description)
