/*
 * Composable row label for the control that shows all meetups, its text chosen through tx by
 * language.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.ShowAllMeetupsLabel(language: String) {
        Text(
            tx(language, "Alle Treffen zeigen", "Show all meetups", "Όλες οι συναντήσεις", "Показать все встречи", "显示全部聚会")
        )
}
