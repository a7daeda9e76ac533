/*
 * Offers a fixed list of recommended ages and, once one is set, a second row of ranges; every
 * choice reports both numbers together through onChange.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

/**
 * A recommended age with a ± range, always written as a pair. 0 means no recommendation, and then
 * the range is 0 too.
 */
@Composable
internal fun AgeRecommendationPicker(language: String, recommendation: Int, delta: Int, onChange: (Int, Int) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(tx(language, "Altersempfehlung", "Age recommendation", "Προτεινόμενη ηλικία", "Рекомендуемый возраст", "建议年龄"), color = OmazingTheme.colors.textMuted)
        // Picking an age keeps a positive delta and falls back to 5 otherwise, while 0 forces the
        // range to 0. With delta 0, picking 30 gives (30, 5); with delta 10 it gives (30, 10);
        // picking None gives (0, 0).
        ChoiceRow(
            listOf(0, 20, 25, 30, 35, 40, 50, 60).map { "$it" to if (it == 0) tx(language, "Keine", "None", "Καμία", "Нет", "无") else "$it" },
            "$recommendation"
        ) { picked -> val age = picked.toInt(); onChange(age, if (age == 0) 0 else delta.takeIf { it > 0 } ?: 5) }
        if (recommendation > 0) {
            // The range row only appears while there is a recommendation, and it changes only the
            // delta.
            ChoiceRow(listOf(3, 5, 10, 15).map { "$it" to "± $it" }, "$delta") { onChange(recommendation, it.toInt()) }
        }
    }
}
