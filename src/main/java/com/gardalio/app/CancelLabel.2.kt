package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class CancelLabel(private val language: String) {
    @Composable
    fun RowScope.CancelLabel() {
        // No color is given, so this keeps the default text color.
        Text(
            tx(language, "Abbrechen", "Cancel", "Άκυρο", "Отмена", "取消")
        )
    }
}
