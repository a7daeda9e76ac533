/*
 * Renders a short drag hint as faint 12 sp theme text. The only stored input is the language code
 * given at construction.
 */
package com.gardalio.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal class DragHintText(
    private val language: String,
) {
    @Composable
    fun invoke(
        itemScope: LazyItemScope,
    ) {
        // The text comes from tx, which receives the language and the five strings. The itemScope
        // parameter is accepted but never read.
        Text(
            tx(
                language,
                "Nach unten schieben zum Schliessen, nach oben ziehen für mehr Kontext.",
                "Drag down to close, up for more context.",
                "Σύρε κάτω για κλείσιμο.",
                "Потяните вниз, чтобы закрыть.",
                "向下拖动关闭。",
            ),
            color = OmazingTheme.colors.textFaint,
            fontSize = 12.sp,
        )
    }
}
