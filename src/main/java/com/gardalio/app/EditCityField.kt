package com.gardalio.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Lets the field be handed straight to a lazy list as item content; the LazyItemScope receiver
 * arrives as itemScope and is unused.
 */
internal class EditCityField(
    private val language: String,
    private val editCity: MutableState<String>,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
    ) {
        // Every keystroke writes into editCity, so the caller's state always holds the current
        // text.
        GlassTextField(t(language, "city"), editCity.value, { editCity.value = it })
    }
}
