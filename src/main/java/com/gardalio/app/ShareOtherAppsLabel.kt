/*
 * Shows a share label prefixed with an arrow, whose text comes from tx given the language and five
 * translations.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.ShareOtherAppsLabel(
    language: String
) {
    Text("↗ " + tx(language, "Über andere Apps teilen", "Share via other apps", "Κοινοποίηση μέσω άλλων εφαρμογών", "Поделиться через другие приложения", "通过其他应用分享"))
}
