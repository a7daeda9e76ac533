/*
 * Shows the download-update text for a compact banner row, looked up by key for the given
 * language.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow

internal class CompactUpdateBannerLabel(private val language: String) {
    /**
     * One line with an ellipsis keeps a long translation from wrapping.
     */
    @Composable
    fun RowScope.Content() { Text(t(language, "download_update"), maxLines = 1, overflow = TextOverflow.Ellipsis) }
}
