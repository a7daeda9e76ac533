/*
 * Offers a meetup's audience restriction as a row of choices over the stored keys, with labels in
 * the member's language.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

/** The stored keys; "all" is the server's default. */
internal val GenderRestrictions = listOf("all", "women", "men")

/**
 * Any key other than "women" or "men" is labelled as everyone, and that includes "all" and any
 * unknown key.
 */
internal fun genderRestrictionLabel(value: String, language: String): String = when (value) {
    "women" -> tx(language, "Nur Frauen", "Women only", "Μόνο γυναίκες", "Только женщины", "仅限女性")
    "men" -> tx(language, "Nur Männer", "Men only", "Μόνο άνδρες", "Только мужчины", "仅限男性")
    else -> tx(language, "Alle", "Everyone", "Όλοι", "Все", "所有人")
}

@Composable
internal fun GenderRestrictionPicker(language: String, value: String, onChange: (String) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(tx(language, "Zielgruppe", "Audience", "Κοινό", "Аудитория", "对象"), color = OmazingTheme.colors.textMuted)
        // Each stored key is paired with its label, and the current value goes to ChoiceRow
        // unchanged.
        ChoiceRow(GenderRestrictions.map { it to genderRestrictionLabel(it, language) }, value, onChange)
    }
}
