/*
 * Shows a collapsible note-or-question area for a tile with a status line below it. It wraps a
 * TileInputForm that receives the caller's note, city, date, contactWish and status holders
 * together with the onSaveTileInput callback. Text the form stores in status therefore surfaces in
 * this section's own status line.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

internal class NoteSection(
    private val language: String,
    private val event: CyprusEvent?,
    private val note: MutableState<String>,
    private val status: MutableState<String>,
    private val onSaveTileInput: (TileDetail, String, String, String, String, (String) -> Unit) -> Unit,
    private val detail: TileDetail,
    private val city: MutableState<String>,
    private val date: MutableState<String>,
    private val contactWish: MutableState<String>
) {
    @Composable
    fun ColumnScope.Content() {
        // Collapsible gets an expanded start state only when no event is attached: a null event
        // gives true, and any event starts collapsed.
        Collapsible(
            tx(
                language,
                "Notiz oder Frage",
                "Note or question",
                "Σημείωση ή ερώτηση",
                "Заметка или вопрос",
                "备注或问题"
            ),
            initiallyExpanded = event == null,
            subtitle = tx(
                language,
                "Für dich gespeichert",
                "Saved for you",
                "Αποθηκεύεται για σένα",
                "Сохраняется для вас",
                "为你保存"
            )
        ) {
            with(TileInputForm(language, note, status, onSaveTileInput, detail, city, date, contactWish)) { invoke() }
        }
        // Non-blank status text is always drawn in the accent color at medium weight, with no
        // separate danger-colored case for failures.
        if (status.value.isNotBlank()) {
            Text(status.value, color = OmazingTheme.colors.accent, fontWeight = FontWeight.Medium)
        }
    }

}
