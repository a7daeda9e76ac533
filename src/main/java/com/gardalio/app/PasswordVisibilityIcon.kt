/*
 * Draws the eye icon for a password field's show/hide toggle. It reads the shared revealed state
 * for both the drawable and the content description. The class is itself a composable lambda, so
 * it fits any @Composable () -> Unit slot. It never writes revealed; whoever holds that state must
 * toggle it.
 */
package com.gardalio.app

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.painterResource

/**
 * Icon für den Sichtbarkeits-Toggle im Passwort-Feld von GlassTextField.
 */
class PasswordVisibilityIcon(
    private val language: String,
    private val revealed: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(
            painter =
                painterResource(
                    if (revealed.value) {
                        // When revealed is true, the icon shows the hide action (eye-off) and
                        // pairs it with "Hide password" below. When false, it shows the eye and
                        // "Show password".
                        R.drawable.ic_eye_off
                    } else {
                        R.drawable.ic_eye
                    },
                ),
            contentDescription =
                if (revealed.value) {
                    tx(
                        language,
                        "Passwort verbergen",
                        "Hide password",
                        "Απόκρυψη κωδικού",
                        "Скрыть пароль",
                        "隐藏密码",
                    )
                } else {
                    tx(
                        language,
                        "Passwort anzeigen",
                        "Show password",
                        "Εμφάνιση κωδικού",
                        "Показать пароль",
                        "显示密码",
                    )
                },
            tint = OmazingTheme.colors.textMuted,
        )
    }
}
