/*
 * Renders a report-button label inside a row, giving tx the language and the word Report in
 * German, English, Greek, Russian and Chinese.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class ChatThreadReportButtonText(
    private val language: String,
) {
    @Composable
    fun Invoke(rowScope: RowScope) {
        Text(
            tx(
                language,
                "Melden",
                "Report",
                "Αναφορά",
                "Пожаловаться",
                "举报",
            ),
        )
    }
}
