/*
 * Shows the create-meetup caption inside a row, choosing its text by language from five fixed
 * translations, of which German and English come first.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.CreateEventLabel(language: String) {
    Text(
        tx(
            language,
            "Treffen erstellen",
            "Create meetup",
            "\u0394\u03b7\u03bc\u03b9\u03bf\u03c5\u03c1\u03b3\u03af\u03b1",
            "\u0421\u043e\u0437\u0434\u0430\u0442\u044c",
            "\u521b\u5efa\u805a\u4f1a"
        )
    )
}
