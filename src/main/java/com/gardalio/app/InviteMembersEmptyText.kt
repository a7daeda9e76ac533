/*
 * Shows the muted line for an invite member list with no matches, with its wording chosen from
 * five translations by the held language.
 */
package com.gardalio.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class InviteMembersEmptyText(
    private val language: String,
) {
    @Composable
    fun LazyItemScope.InviteMembersEmptyText() {
        // Muted rather than faint colour, unlike the loading line.
        Text(
            tx(
                language,
                "Keine passenden Mitglieder",
                "No matching members",
                "Δεν υπάρχουν μέλη",
                "Нет участников",
                "暂无匹配成员",
            ),
            color = OmazingTheme.colors.textMuted,
        )
    }
}
