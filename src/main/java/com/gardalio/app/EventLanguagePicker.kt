package com.gardalio.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

/** A blank code means the meetup has no set language; the others are the app's languages. */
internal fun eventLanguageOptionLabel(code: String, language: String): String =
    if (code.isBlank()) tx(language, "Egal", "Any", "Οποιαδήποτε", "Любой", "不限")
    else AppLanguages.firstOrNull { it.code == code }?.nativeLabel ?: code

@Composable
internal fun EventLanguagePicker(language: String, value: String, onChange: (String) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(tx(language, "Sprache des Treffens", "Meetup language", "Γλώσσα συνάντησης", "Язык встречи", "聚会语言"), color = OmazingTheme.colors.textMuted)
        ChoiceRow((listOf("") + AppLanguages.map { it.code }).map { it to eventLanguageOptionLabel(it, language) }, value, onChange)
    }
}
