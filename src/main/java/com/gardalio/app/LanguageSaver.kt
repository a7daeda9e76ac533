/*
 * Sends the given language to the API and stores the returned profile, showing a failure in the
 * message state instead of throwing.
 */
package com.gardalio.app

import androidx.compose.runtime.MutableState

internal class LanguageSaver(
    private val clean: String,
    private val apiUrl: MutableState<String>,
    private val token: MutableState<String>,
    private val user: MutableState<UserProfile?>,
    private val message: MutableState<String>
) {
    suspend operator fun invoke() {
        try {
            user.value = authedApi(apiUrl, token).updateLanguage(clean)
        } catch (e: Exception) {
            // If the exception has no message, the string template inserts the word null.
            message.value = "Sprache konnte nicht gespeichert werden: ${e.message}"
        }
    }
}
