/*
 * Shows the invite button label: a progress text while sending is true, otherwise the invite text
 * with the count of chosen members, each given to tx in five languages.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun RowScope.InviteMembersButtonLabel(
    language: String,
    sending: MutableState<Boolean>,
    chosen: MutableState<List<MemberProfile>>,
) {
    // Reading both states here recomposes the label when either changes; choosing 3 members shows
    // "Invite (3)".
    Text(
        if (sending.value)
            tx(language, "Lade ein...", "Inviting...", "Πρόσκληση...", "Приглашаем...", "邀请中...")
        else
            tx(language, "Einladen (${chosen.value.size})", "Invite (${chosen.value.size})", "Πρόσκληση (${chosen.value.size})", "Пригласить (${chosen.value.size})", "邀请（${chosen.value.size}）"),
    )
}
