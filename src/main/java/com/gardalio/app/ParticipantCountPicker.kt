package com.gardalio.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

/** The participant limit as text: a few common sizes, or any number typed in. */
@Composable
internal fun ParticipantCountPicker(language: String, value: String, onChange: (String) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        GlassTextField(tx(language, "Teilnehmerlimit", "Participant limit", "Όριο συμμετεχόντων", "Лимит участников", "人数上限"), value, { text -> onChange(text.filter { it.isDigit() }) })
        ChoiceRow(listOf("4", "6", "8", "12", "20", "50").map { it to it }, value, onChange)
    }
}
