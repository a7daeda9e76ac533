/*
 * Renders the app-settings block of a profile column: a semibold heading, a language picker wired
 * to the caller's change callback, and a muted caption, all built from the current language
 * string.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal class ProfileLanguageContent(
    private val language: String,
    private val onLanguageChange: (String) -> Unit,
) {
    @Composable
    fun ColumnScope.Content() {
        Text(
            tx(language, "App-Einstellungen", "App settings", "Ρυθμίσεις app", "Настройки приложения", "应用设置"),
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
        )
        // The class holds language as a fixed value, so a choice reported through onLanguageChange
        // shows here only after a new instance is built with it.
        LanguagePicker(language, onLanguageChange)
        Text(
            tx(
                language,
                "Sprache, App-Version und Logout sind hier gebuendelt.",
                "Language, app version and logout are grouped here.",
                "Γλώσσα, έκδοση app και logout εδώ.",
                "Язык, версия приложения и выход здесь.",
                "语言、应用版本和退出集中在这里。",
            ),
            color = OmazingTheme.colors.textMuted,
        )
    }
}
