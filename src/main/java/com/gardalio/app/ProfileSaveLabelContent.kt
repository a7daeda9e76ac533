/*
 * Picks the save button's label: a progress text in the current language while profileSaving is
 * true, and otherwise the translation for the "save" key.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class ProfileSaveLabel(
    private val language: String,
    private val profileSaving: MutableState<Boolean>,
) {
    @Composable
    private fun RowScope.Content() {
                Text(if (profileSaving.value) tx(language, "Speichere...", "Saving...", "Αποθήκευση...", "Сохранение...", "保存中...") else t(language, "save"))
    }
}
