/*
 * Shows the delete caption inside a row, chosen by language from five fixed translations, and
 * draws it in the theme's danger color.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.DeleteLabel(language: String) {
    Text(
        tx(
            language,
            "Löschen",
            "Delete",
            "\u0394\u03b9\u03b1\u03b3\u03c1\u03b1\u03c6\u03ae",
            "\u0423\u0434\u0430\u043b\u0438\u0442\u044c",
            "\u5220\u9664"
        ),
        color = OmazingTheme.colors.danger
    )
}
