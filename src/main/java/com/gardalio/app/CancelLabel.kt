package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class CancelLabel(
    private val language: String,
) : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // Inline translations go to tx instead of a key for t.
        Text(tx(language, "Abbrechen", "Cancel", "Ακύρωση", "Отмена", "取消"))
    }
}
