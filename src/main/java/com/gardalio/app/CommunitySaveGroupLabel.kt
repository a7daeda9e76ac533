/*
 * Renders the save-group button text inside a row, translated for the stored language and switched
 * by the shared saving flag.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class CommunitySaveGroupLabel(private val language: String, private val saving: MutableState<Boolean>) {
    /**
     * Reading saving.value here makes the label recompose, showing the in-progress text while it
     * is true.
     */
    @Composable
    private fun RowScope.Content() { Text(if (saving.value) tx(language, "Speichere...", "Saving...", "Αποθήκευση...", "Сохранение...", "保存中...") else tx(language, "Gruppe speichern", "Save group", "Αποθήκευση ομάδας", "Сохранить группу", "保存群组")) }
}
