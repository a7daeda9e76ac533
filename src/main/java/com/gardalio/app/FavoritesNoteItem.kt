/*
 * Shows one line of muted text as a lazy-list item. The same note is supplied in German, English,
 * Greek, Russian and Chinese, together with the current language code. Colour comes from the app
 * theme's muted text tone.
 */
package com.gardalio.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class FavoritesNoteItem(
    private val language: String
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Text(
            tx(
                language,
                "Favoriten werden im Entdecken- und Nachrichtenbereich als schnelle soziale Signale genutzt.",
                "Favorites are used as quick social signals in Discover and Messages.",
                "Τα αγαπημένα λειτουργούν ως social signals.",
                "Избранное используется как социальные сигналы.",
                "收藏会作为社交动态信号。"
            ),
            color = OmazingTheme.colors.textMuted
        )
    }
}
