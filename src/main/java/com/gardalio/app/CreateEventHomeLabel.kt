package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class CreateEventHomeLabel(private val language: String) {
    /**
     * Looked up by the key "nav_home" instead of passing inline strings.
     */
    @Composable
    private fun RowScope.Content() { Text(t(language, "nav_home")) }
}
