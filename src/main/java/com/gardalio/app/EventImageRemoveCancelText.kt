/*
 * Shows the localized Cancel label as a Text inside a Compose row, chosen by language.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun RowScope.EventImageRemoveCancelText(language: String) {
    Text(tx(language, "Abbrechen", "Cancel", "Άκυρο", "Отмена", "取消"))
}
