/*
 * Renders the back label as a left arrow followed by the text that tx returns for the language and
 * these five translations.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class TileDetailBackLabel(private val language: String) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text("← ${tx(language, "Zurück", "Back", "Πίσω", "Назад", "返回")}")
    }
}
