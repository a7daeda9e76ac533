/*
 * Runs a password change through the supplied suspend callback and reports the outcome into the
 * given state holders.
 */
package com.gardalio.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.changePasswordAction(
    onChangePassword: suspend (oldPassword: String, newPassword: String) -> Unit,
    language: String,
    current: MutableState<String>,
    newPassword: MutableState<String>,
    done: MutableState<Boolean>,
    error: MutableState<String>,
    busy: MutableState<Boolean>,
) {
    try {
        onChangePassword(current.value, newPassword.value)
        // The fields are cleared and done is set only after the callback returns normally. When it
        // throws, the typed passwords stay in place for another attempt.
        current.value = ""
        newPassword.value = ""
        done.value = true
    } catch (exception: Exception) {
        error.value = apiErrorText(language, exception)
    } finally {
        // busy is reset on both success and failure, because finally runs after the catch as well.
        busy.value = false
    }
}
