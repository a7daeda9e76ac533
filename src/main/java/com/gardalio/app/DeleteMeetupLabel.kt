/*
 * Draws the delete-meetup row label in the theme's danger color, passing German, English, Greek,
 * Russian and Chinese wordings to tx with the current language.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class DeleteMeetupLabel(private val language: String) {
    @Composable
    fun RowScope.Content() {
        Text(
            tx(
                language,
                "Treffen löschen",
                "Delete meetup",
                "Διαγραφή",
                "Удалить встречу",
                "删除聚会"
            ),
            color = OmazingTheme.colors.danger
        )
    }
}
