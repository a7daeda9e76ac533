/*
 * Shows the remove-image caption in the theme's danger color, on one line with an ellipsis, its
 * text chosen by language from five fixed strings.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow

@Composable
private fun RowScope.RemoveImageLabel(language: String) {
    Text(
        tx(language, "Bild entfernen", "Remove image", "Remove image", "Remove image", "Remove image"),
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        color = OmazingTheme.colors.danger
    )
}
