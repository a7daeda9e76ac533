/*
 * Picks the back button's label for the event-creation panel: Cancel on step 0 and Back on every
 * later step.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun RowScope.CreateEventPanelBackLabel(language: String, step: MutableState<Int>) {
    // Reads step.value, so the label recomposes whenever the shared step state changes.
    Text(
        if (step.value == 0) tx(language, "Abbrechen", "Cancel", "Άκυρο", "Отмена", "取消")
        else tx(language, "Zurück", "Back", "Πίσω", "Назад", "返回")
    )
}
