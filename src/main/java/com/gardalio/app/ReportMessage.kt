/*
 * Reports message messageId with reason via authedApi, always adding a fixed German details text.
 */
package com.gardalio.app

import androidx.compose.runtime.MutableState

suspend fun reportMessage(apiUrl: MutableState<String>, token: MutableState<String>, messageId: String, reason: String) =
    authedApi(apiUrl, token).reportMessage(messageId, reason, "Nachricht aus der Android-App gemeldet.")
