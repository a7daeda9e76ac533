/*
 * Shows the support subject text field, labelled through tx for the current language. Each edit
 * overwrites supportSubject, keeping the shared state and the field in step.
 */
package com.gardalio.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SupportSubjectField(
    private val language: String,
    private val supportSubject: MutableState<String>,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
    ) {
        GlassTextField(tx(language, "Betreff", "Subject", "Θέμα", "Тема", "主题"), supportSubject.value, { supportSubject.value = it })
    }
}
