/*
 * Supplies the home-navigation text for a row, looked up by key for the given language.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class CreateEventHomeLabel(private val language: String) {
    @Composable
    fun RowScope.Content() { Text(t(language, "nav_home")) }
}
