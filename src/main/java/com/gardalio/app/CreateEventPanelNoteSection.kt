/*
 * Renders the community note in a column: a semibold heading, then a muted guideline text, both
 * translated through tx for the chosen language.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

@Composable
internal fun ColumnScope.CreateEventPanelNoteSection(language: String) {
    // SemiBold weight sets the heading apart from the body text below it.
    Text(
        tx(
            language,
            "Community-Hinweis",
            "Community note",
            "Σημείωση κοινότητας",
            "Правило сообщества",
            "社区提示"
        ),
        fontWeight = FontWeight.SemiBold
    )
    // The muted theme color makes the guideline read as secondary to the heading.
    Text(
        tx(
            language,
            "Veröffentliche nur echte Treffen mit klarem Ort, respektvollem Rahmen und realistischen Teilnehmern.",
            "Publish only real meetups with a clear place, respectful setting and realistic attendance.",
            "Δημοσίευσε μόνο πραγματικές συναντήσεις με σαφές μέρος και σεβασμό.",
            "Публикуйте только реальные встречи с понятным местом и уважительным форматом.",
            "只发布真实聚会，地点清楚、氛围尊重、人数合理。"
        ),
        color = OmazingTheme.colors.textMuted
    )
}
