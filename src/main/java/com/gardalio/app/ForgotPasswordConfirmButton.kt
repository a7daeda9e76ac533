/*
 * Renders the dialog's confirm button in one of two modes chosen by sentTo. While sentTo is blank,
 * the button checks the email and starts the reset request in scope. Once sentTo is set, the
 * button only calls onClose. The MutableStates are shared with the caller, and sentTo, sending and
 * error are also handed to forgotPasswordSubmit. Because this composable reads sentTo.value and
 * sending.value, writes to either one recompose the button.
 */
package com.gardalio.app

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Bestätigen-Button im Passwort-vergessen-Dialog: sendet die Reset-Anfrage,
 * nach erfolgtem Versand schließt er den Dialog.
 */
class ForgotPasswordConfirmButton(
    private val language: String,
    private val scope: CoroutineScope,
    private val apiUrl: String,
    private val onClose: () -> Unit,
    private val sentTo: MutableState<String>,
    private val email: MutableState<String>,
    private val error: MutableState<String>,
    private val sending: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        if (sentTo.value.isBlank()) {
            // remember is keyed only on language, scope and apiUrl, so the lambda survives typing;
            // it reads email.value at click time and always submits the current input.
            val submitReset: () -> Unit =
                remember(language, scope, apiUrl) {
                    {
                        val normalizedEmail = email.value.trim()
                        if (!normalizedEmail.contains("@")) {
                            error.value =
                                tx(
                                    language,
                                    "Bitte gib deine E-Mail-Adresse ein.",
                                    "Please enter your email address.",
                                    "Συμπλήρωσε τη διεύθυνση email σου.",
                                    "Введите адрес email.",
                                    "请输入邮箱地址。",
                                )
                        } else {
                            // sending is set before launch, so enabled = !sending.value turns
                            // false on the next recomposition and blocks a second tap while the
                            // request runs.
                            sending.value = true
                            scope.launch {
                                // forgotPasswordSubmit returns a function, and that function is
                                // invoked here inside the coroutine rather than on the click
                                // thread.
                                forgotPasswordSubmit(normalizedEmail, language, apiUrl, sentTo, sending, error)()
                            }
                        }
                    }
                }

            Button(
                onClick = submitReset,
                enabled = !sending.value,
                colors =
                    ButtonDefaults.buttonColors(
                        containerColor = OmazingTheme.colors.accent,
                        contentColor = OmazingTheme.colors.onAccent,
                    ),
            ) { ForgotPasswordButtonContent(sending, language) }
        } else {
            // This branch is reached once sentTo is non-blank; it leaves all state as is and just
            // closes the dialog.
            Button(
                onClick = onClose,
                colors =
                    ButtonDefaults.buttonColors(
                        containerColor = OmazingTheme.colors.accent,
                        contentColor = OmazingTheme.colors.onAccent,
                    ),
            ) { BackToLoginLabel(language) }
        }
    }
}
