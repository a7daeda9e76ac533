/*
 * Buttons and labels for the age gate's confirmation step, all driven by state holders owned by
 * the screen. Confirm closes the dialog, marks the form busy and sends the date on the given
 * scope. The submit label then swaps its text for a spinner until busy is reset. Dismiss only
 * closes the dialog, so the entered date can be corrected and confirmed again.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Pieces of the age gate's form and confirmation dialog (AgeGateFormContent).

@Composable
internal fun RowScope.AgeGateSubmitLabel(language: String, busy: MutableState<Boolean>) {
    // While the date is being sent, an 18 dp spinner replaces the label.
    if (busy.value) {
        CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
    } else {
        Text(tx(language, "Weiter", "Continue", "Συνέχεια", "Продолжить", "继续"))
    }
}

/** Sends the confirmed date. A failure lands in the form's error text; the date stays entered. */
@Composable
internal fun AgeGateConfirmButton(
    scope: CoroutineScope,
    onSubmit: suspend (String) -> Unit,
    language: String,
    confirmOpen: MutableState<Boolean>,
    busy: MutableState<Boolean>,
    birthDate: MutableState<String>,
    error: MutableState<String>,
) {
    // The dialog closes before the request starts, so the spinner on the form's own button is what
    // shows progress.
    Button(
        onClick = {
            confirmOpen.value = false
            busy.value = true
            scope.launch {
                try {
                    onSubmit(birthDate.value)
                } catch (e: Exception) {
                    // apiErrorText turns the exception into text for the member: the server's
                    // message, a connection notice, or the exception's own message.
                    error.value = apiErrorText(language, e)
                } finally {
                    // finally resets busy after success and failure alike, so the form is usable
                    // again either way.
                    busy.value = false
                }
            }
        },
        colors = ButtonDefaults.buttonColors(
            containerColor = OmazingTheme.colors.accent,
            contentColor = OmazingTheme.colors.onAccent,
        ),
    ) { Text(tx(language, "Bestätigen", "Confirm", "Επιβεβαίωση", "Подтвердить", "确认")) }
}

@Composable
internal fun AgeGateDismissButton(confirmOpen: MutableState<Boolean>, language: String) {
    // Only the dialog flag changes; date, error and busy stay as they were.
    TextButton(onClick = { confirmOpen.value = false }) {
        Text(tx(language, "Korrigieren", "Correct it", "Διόρθωση", "Исправить", "修改"))
    }
}

@Composable
internal fun AgeGateDialogTitle(language: String) {
    Text(tx(language, "Geburtsdatum bestätigen", "Confirm your date of birth", "Επιβεβαίωση ημερομηνίας γέννησης", "Подтвердите дату рождения", "确认出生日期"))
}
