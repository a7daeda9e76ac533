/*
 * Draws the report toggle's muted caption, prefixed by an up-pointing triangle while reportOpen is
 * true and by a flag otherwise.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun RowScope.ReportButtonLabel(language: String, reportOpen: MutableState<Boolean>) {
  val arrow = if (reportOpen.value) "▴" else "⚑"
  Text("$arrow ${tx(language, "Treffen melden", "Report meetup", "Αναφορά συνάντησης", "Пожаловаться", "举报聚会")}", color = OmazingTheme.colors.textMuted)
}
