/*
 * Renders the invite label as a full-width plus sign followed by the text that tx returns for the
 * language from five translations.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class TileDetailInviteLabel(private val language: String) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text("＋ ${tx(language, "Leute einladen", "Invite people", "Πρόσκληση ατόμων", "Пригласить людей", "邀请他人")}")
    }
}
