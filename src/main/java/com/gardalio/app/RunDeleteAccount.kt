/*
 * Runs the delete-account callback with the entered password and reports any failure.
 */
package com.gardalio.app

import androidx.compose.runtime.MutableState

internal suspend fun runDeleteAccount(
    onDeleteAccount: suspend (String) -> Unit,
    language: String,
    password: MutableState<String>,
    error: MutableState<String>,
    busy: MutableState<Boolean>
) {
    try {
        onDeleteAccount(password.value)
    } catch (e: Exception) {
        error.value = apiErrorText(language, e)
        busy.value = false
    }
}
