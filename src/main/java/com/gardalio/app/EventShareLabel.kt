/*
 * Shows a one-line share label with an arrow in front, localized by tx from five translations.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.EventShareLabel(language: String) {
    Text("↗ ${tx(language, "Teilen", "Share", "Κοινοποίηση", "Поделиться", "分享")}", maxLines = 1)
}
