/*
 * Composable label for a button or row, showing the back-to-login text passed through tx for the
 * given language.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.BackToLoginLabel(language: String) {
        Text(
            tx(language, "Zurück zum Login", "Back to login", "Πίσω στη σύνδεση", "Назад ко входу", "返回登录")
        )
}
