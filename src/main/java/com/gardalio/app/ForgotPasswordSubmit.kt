/*
 * Wraps the forgot-password request in a suspend lambda that reports through shared states: sentTo
 * on success, error on failure.
 */
package com.gardalio.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal fun forgotPasswordSubmit(address: String, language: String, apiUrl: String, sentTo: MutableState<String>, sending: MutableState<Boolean>, error: MutableState<String>): suspend () -> Unit {
    return {
        try {
            ApiClient(apiUrl).forgotPassword(address)
            sentTo.value = address
        } catch (e: Exception) {
            error.value = apiErrorText(language, e)
        } finally {
            // Runs after success and failure alike, so the spinner stops once the request ends.
            sending.value = false
        }
    }
}
