/*
 * Shows the device caption that t gives for language on a single line, cut off with an ellipsis
 * when it is too long.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow

private class DeviceLabel(private val language: String) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(t(language, "device"), maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}
