/*
 * Supplies the view-event text as row content, passing five language variants and the stored
 * language to tx.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class CreateEventViewLabel(private val language: String) {
    @Composable
    fun RowScope.Content() { Text(tx(language, "Event ansehen", "View event", "Προβολή event", "Открыть событие", "查看活动")) }
}
