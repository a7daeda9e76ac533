/*
 * Shows the localized Cancel text for a time picker, built by tx from five translations.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.TimePickerCancelLabel(language: String) {
    Text(tx(language, "Abbrechen", "Cancel", "Ακύρωση", "Отмена", "取消"))
}
