/*
 * Renders the cancel text for the forgot-password dialog as a single Text, passing tx the language
 * plus German, English, Greek, Russian and Chinese wordings.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Beschriftung des Abbrechen-Buttons im Passwort-vergessen-Dialog.
 */
class ForgotPasswordCancelLabel(
    private val language: String,
) {
    @Composable
    fun invoke(scope: RowScope) {
        Text(
            tx(
                language,
                "Abbrechen",
                "Cancel",
                "Ακύρωση",
                "Отмена",
                "取消",
            ),
        )
    }
}
