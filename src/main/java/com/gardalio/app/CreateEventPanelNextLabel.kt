/*
 * Shows the next button's label for the event-creation panel, passing tx its German, English,
 * Greek, Russian and Chinese texts.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
private fun RowScope.CreateEventPanelNextLabel(language: String) {
    Text(tx(language, "Weiter", "Next", "Επόμενο", "Далее", "下一步"))
}
