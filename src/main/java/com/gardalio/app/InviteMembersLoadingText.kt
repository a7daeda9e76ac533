/*
 * Shows a faint loading line for the invite member list, with the text picked by the held language
 * from five translations.
 */
package com.gardalio.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class InviteMembersLoadingText(
    private val language: String,
) {
    @Composable
    fun LazyItemScope.InviteMembersLoadingText() {
        Text(
            tx(language, "Lade...", "Loading...", "Φόρτωση...", "Загрузка...", "加载中..."),
            color = OmazingTheme.colors.textFaint,
        )
    }
}
