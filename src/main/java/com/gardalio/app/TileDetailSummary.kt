/*
 * Fills a card's column with a localized "Details" heading and the tile's summary text, for tiles
 * without a meetup.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Holds only the language and the tile; nothing here changes state.
 */
internal class TileDetailSummary(
    private val language: String,
    private val detail: TileDetail
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // Fixed 16sp semibold heading, followed by the summary in muted colour.
        Text(tx(language, "Details", "Details", "Λεπτομέρειες", "Детали", "详情"), fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        // Shows summary as it stands, without translating it.
        Text(detail.summary, color = OmazingTheme.colors.textMuted)
    }
}
