/*
 * Renders an editable input form for one tile and passes what the user enters to a save callback.
 * Every field value lives in a MutableState that the caller supplies, so the caller owns those
 * values and can read or reset them. Edits from the text fields and mode buttons go straight into
 * those states. The save button collects them, sends them with the tile to onSaveTileInput, and
 * shows whatever message that callback reports through statusState.
 */
package com.gardalio.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * onSaveTileInput receives the tile, then the note, city, date and contact wish, in that order,
 * and last a function that takes the status text to show.
 */
internal class TileInputForm(
    private val language: String,
    private val noteState: MutableState<String>,
    private val statusState: MutableState<String>,
    private val onSaveTileInput: (TileDetail, String, String, String, String, (String) -> Unit) -> Unit,
    private val detail: TileDetail,
    private val cityState: MutableState<String>,
    private val dateState: MutableState<String>,
    private val contactWishState: MutableState<String>
) {
    /**
     * Declared as an operator extension on ColumnScope, so the form can only be invoked where a
     * ColumnScope receiver is in scope, for example inside a Column, and its children stack
     * vertically.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        GlassTextField(
            tx(language, "Notiz / Frage", "Note / question", "Σημείωση / ερώτηση", "Заметка / вопрос", "备注 / 问题"),
            noteState.value
        ) { noteState.value = it }

        Spacer(Modifier.height(8.dp))

        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Each Box takes weight 1f, so the place and date fields split the row's width evenly.
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                GlassTextField(
                    tx(language, "Ort / Stadt", "Place / city", "Μέρος / πόλη", "Место / город", "地点 / 城市"),
                    cityState.value
                ) { cityState.value = it }
            }

            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                GlassTextField(
                    tx(language, "Datum", "Date", "Ημερομηνία", "Дата", "日期"),
                    dateState.value
                ) { dateState.value = it }
            }
        }

        Spacer(Modifier.height(8.dp))

        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The stored value is always the German key, whatever the display language. The
            // localized string is only the button label.
            listOf(
                "Teilnehmen" to tx(language, "Teilnehmen", "Join", "Συμμετοχή", "Участвовать", "参加"),
                "Merken" to tx(language, "Merken", "Save", "Αποθήκευση", "Сохранить", "收藏"),
                "Kontakt" to tx(language, "Kontakt", "Contact", "Επαφή", "Контакт", "联系")
            ).forEach { (value, label) ->
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    // A button shows as selected when the state exactly equals its key. If the
                    // state holds any other value, such as an empty string, no button is selected.
                    ModeButton(
                        text = label,
                        selected = contactWishState.value == value
                    ) { contactWishState.value = value }
                }
            }
        }

        Spacer(Modifier.height(10.dp))

        // The status is set before the callback runs, so it stays visible until the callback
        // reports. A blank note, such as "  ", is replaced by detail.summary. City and date are
        // sent unchanged.
        OutlinedButton(
            onClick = {
                statusState.value = "Speichere..."
                onSaveTileInput(
                    detail,
                    noteState.value.ifBlank { detail.summary },
                    cityState.value,
                    dateState.value,
                    contactWishState.value
                ) { result -> statusState.value = result }
            },
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            border = BorderStroke(1.dp, OmazingTheme.colors.line)
        ) {
            Text(
                tx(language, "Speichern", "Save", "Αποθήκευση", "Сохранить", "保存"),
                color = OmazingTheme.colors.text
            )
        }
    }
}
