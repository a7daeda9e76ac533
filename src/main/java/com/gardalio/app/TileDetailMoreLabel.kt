/*
 * Renders the more label as an ellipsis glyph followed by the text that tx gives for the language
 * from five translations.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class TileDetailMoreLabel(private val language: String) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text("⋯ ${tx(language, "Mehr", "More", "Περισσότερα", "Еще", "更多")}")
    }
}
