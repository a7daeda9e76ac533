/*
 * Shows one Text in a row, passing the stored language and five fixed cancel strings to tx.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class TileDetailCancelLabel(
    private val language: String,
) {
    @Composable
    operator fun RowScope.invoke() {
        Text(tx(language, "Abbrechen", "Cancel", "Άκυρο", "Отмена", "取消"))
    }
}
