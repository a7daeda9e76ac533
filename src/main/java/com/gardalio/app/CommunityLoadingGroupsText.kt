/*
 * Renders a muted, translated "loading groups" line inside a column, using the language given at
 * construction.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class CommunityLoadingGroupsText(private val language: String) {
    @Composable
    private fun ColumnScope.Content() { Text(tx(language, "Lade Gruppen...", "Loading groups...", "Φόρτωση ομάδων...", "Загружаем группы...", "正在加载群组..."), color = OmazingTheme.colors.textMuted) }
}
