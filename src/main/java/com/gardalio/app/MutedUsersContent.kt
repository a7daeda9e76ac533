/*
 * Shows the muted members inside a column, with a faint notice when there are none and one row per
 * member otherwise. Each row's button launches UnmuteUserAction on the caller's coroutine scope
 * and hands it the API, the member, the language and both shared states, mutedUsers and
 * privacyStatus.
 */
package com.gardalio.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun ColumnScope.MutedUsersContent(
    language: String,
    mutedUsers: MutableState<List<MemberProfile>>,
    scope: CoroutineScope,
    privacyStatus: MutableState<String>,
    profileExtraApi: ExtraApi,
) {
    // The notice appears only for an empty list, and the forEach below then draws no rows.
    if (mutedUsers.value.isEmpty()) Text(tx(language, "Du hast niemanden stummgeschaltet.", "You have not muted anyone.", "Δεν έχεις θέσει κανέναν σε σίγαση.", "Вы никого не заглушили.", "你没有静音任何人。"), color = OmazingTheme.colors.textFaint, fontSize = 12.sp)
    mutedUsers.value.forEach { member ->
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            Avatar(member.displayName, member.avatarUrl)
            Spacer(Modifier.width(10.dp))
            // The name takes all width left after the avatar and button, clipped to one ellipsized
            // line so a long name cannot push the button off the row.
            Text(member.displayName, Modifier.weight(1f), overflow = TextOverflow.Ellipsis, maxLines = 1)
            // A new action is built for this member on each click and invoked inside the launched
            // coroutine, so the click handler itself never suspends.
            OutlinedButton(onClick = { scope.launch { UnmuteUserAction(profileExtraApi, member, language, mutedUsers, privacyStatus)() } }, shape = RoundedCornerShape(8.dp), border = BorderStroke(1.dp, OmazingTheme.colors.line)) {
                with(UnmuteButtonLabel(language)) { Content() }
            }
        }
    }
}
