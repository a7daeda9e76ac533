/*
 * Renders a back-button label inside a row: a left arrow followed by the word Back, which is given
 * to tx in German, English, Greek, Russian and Chinese together with the language.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class ChatThreadBackButtonText(
    private val language: String,
) {
    @Composable
    fun Invoke(rowScope: RowScope) {
        Text(
            "← ${
                tx(
                    language,
                    "Zurück",
                    "Back",
                    "Πίσω",
                    "Назад",
                    "返回",
                )
            }",
        )
    }
}
