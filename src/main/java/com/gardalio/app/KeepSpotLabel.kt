/*
 * Shows the localized text for the option that keeps a spot, built by tx from five translations.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.KeepSpotLabel(language: String) {
    Text(tx(language, "Doch nicht", "Keep my spot", "Keep my spot", "Keep my spot", "Keep my spot"))
}
