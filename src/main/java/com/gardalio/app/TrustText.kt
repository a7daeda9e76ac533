/*
 * Shows a muted explanatory line about how trust grows, with its text built by tx from the
 * language and five strings.
 */
package com.gardalio.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class TrustText(
    private val language: String,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
    ) {
        // The item scope is unused here. Unlike the 12 sp drag hint, this line keeps the default
        // text size and uses the textMuted theme color.
        Text(tx(language, "Trust steigt durch echte Teilnahme, Check-ins und saubere Moderation.", "Trust grows through real attendance, check-ins and moderation.", "Το trust ανεβαίνει με πραγματική συμμετοχή.", "Trust растет через реальные встречи.", "信任分来自真实参与。"), color = OmazingTheme.colors.textMuted)
    }
}
