/*
 * Draws a localized cancel caption as Text, with tx choosing among five translations by the stored
 * language.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class CancelLabel(
    private val language: String,
) {
    /**
     * Operator form, so an instance can be called directly as cancelLabel(scope).
     */
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(tx(language, "Abbrechen", "Cancel", "Ακύρωση", "Отмена", "取消"))
    }

    @Composable
    fun RowScope.CancelLabel() {
        Text(
            tx(language, "Abbrechen", "Cancel", "Άκυρο", "Отмена", "取消")
        )
    }
}
