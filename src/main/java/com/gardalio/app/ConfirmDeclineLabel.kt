/*
 * Shows the localized text for the button that confirms a decline, built by tx from five
 * translations.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.ConfirmDeclineLabel(language: String) {
    Text(tx(language, "Ja, absagen", "Yes, decline", "Yes, decline", "Yes, decline", "Yes, decline"))
}
