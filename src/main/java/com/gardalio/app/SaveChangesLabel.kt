/*
 * Draws the save button's row label, switching between a saving-in-progress text and a
 * save-changes text according to the caller's managing flag.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SaveChangesLabel(
    private val language: String,
    private val managing: MutableState<Boolean>
) {
    @Composable
    fun RowScope.SaveChangesLabel() {
        Text(
            if (managing.value) {
                tx(language, "Speichere...", "Saving...", "Αποθήκευση...", "Сохранение...", "保存中...")
            } else {
                tx(
                    language,
                    "Änderungen speichern",
                    "Save changes",
                    "Αποθήκευση αλλαγών",
                    "Сохранить изменения",
                    "保存更改"
                )
            }
        )
    }
}
