/*
 * Renders the save button's text, choosing an in-progress label while profileSaving holds true and
 * the regular save label otherwise.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Label content for the save button in ProfileScreen.
 */
@Composable
internal fun RowScope.ProfileSaveLabel(
    language: String,
    profileSaving: MutableState<Boolean>,
) {
    Text(
        if (profileSaving.value) {
            tx(
                language,
                "Speichere...",
                "Saving...",
                "Αποθήκευση...",
                "Сохранение...",
                "保存中...",
            )
        } else {
            // The idle label comes from the shared "save" key through t, unlike the inline
            // translations passed to tx above.
            t(language, "save")
        },
    )
}
