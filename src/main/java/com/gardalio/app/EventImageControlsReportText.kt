/*
 * Shows the localized label for the report action as a Text inside a Compose row.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun RowScope.EventImageControlsReportText(language: String) {
    Text(tx(language, "Melden", "Report", "Αναφορά", "Пожаловаться", "举报"))
}
