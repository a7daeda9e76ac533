package com.gardalio.app

import androidx.compose.runtime.Composable

/** The five app languages, each named in its own language. */
@Composable
fun LanguagePicker(language: String, onLanguageChange: (String) -> Unit) {
    ChoiceRow(AppLanguages.map { it.code to it.nativeLabel }, sanitizeLanguage(language), onLanguageChange)
}
