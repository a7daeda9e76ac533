/*
 * Renders a row's refresh label: a ↻ symbol before the text t gives for the "refresh" key.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class ChatScreenRefreshButtonText(
    private val language: String,
) {
    @Composable
    fun Invoke(rowScope: RowScope) {
        Text("↻ ${t(language, "refresh")}")
    }
}
