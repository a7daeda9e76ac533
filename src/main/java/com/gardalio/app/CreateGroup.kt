/*
 * Creates a group by forwarding the five given strings unchanged to createGroup on
 * authedApi(apiUrl, token).
 */
package com.gardalio.app

import androidx.compose.runtime.MutableState

suspend fun createGroup(apiUrl: MutableState<String>, token: MutableState<String>, title: String, description: String, city: String, category: String, visibility: String) =
    authedApi(apiUrl, token).createGroup(title, description, city, category, visibility)
