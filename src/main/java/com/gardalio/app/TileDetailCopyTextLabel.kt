/*
 * Renders the copy-text label as plain text with no leading symbol.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class TileDetailCopyTextLabel(private val language: String) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // The language is passed to tx along with five translations, and whatever string tx
        // returns is shown as is.
        Text(tx(
                    language,
                    "Text kopieren",
                    "Copy text",
                    "Αντιγραφή",
                    "Копировать",
                    "复制文本"
                ))
    }
}
