/*
 * Shows a labelled choice row of visibility keys, and which keys appear depends on the two
 * permission flags.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

/** Public is always offered; closed only with [premiumAllowed], business only with [businessAllowed]. */
@Composable
internal fun VisibilityPicker(
    language: String,
    value: String,
    premiumAllowed: Boolean,
    businessAllowed: Boolean,
    onChange: (String) -> Unit
) {
    // Order is fixed, public then closed then business: premiumAllowed false and businessAllowed
    // true give ["public", "business"].
    val keys = listOf("public") + (if (premiumAllowed) listOf("closed") else emptyList()) +
        (if (businessAllowed) listOf("business") else emptyList())
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(tx(language, "Sichtbarkeit", "Visibility", "Ορατότητα", "Видимость", "可见性"), color = OmazingTheme.colors.textMuted)
        ChoiceRow(keys.map { it to visibilityLabel(it, language) }, value, onChange)
    }
}
