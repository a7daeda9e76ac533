/*
 * Shows the members the user has blocked, each as a row with an avatar, the name and an unblock
 * button, with a note in place of rows when there are none. A button press starts a coroutine on
 * the caller's scope. That coroutine runs the unblock callback with the member's id, and only if
 * it returns normally removes the member from the shared list. Either way it writes a localized
 * outcome into privacyStatus. The caller owns both states, and the rows redraw when the list
 * changes.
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class BlockedUsersList(private val language: String, private val blockedUsers: MutableState<List<MemberProfile>>, private val scope: CoroutineScope, private val privacyStatus: MutableState<String>, private val onUnblockUser: suspend (String) -> Unit) {
    @Composable
    fun ColumnScope.Content() {
        // The note and the loop below are not exclusive, but an empty list draws no rows, so only
        // the note shows.
        if (blockedUsers.value.isEmpty()) {
            Text(tx(language, "Du hast niemanden blockiert.", "You have not blocked anyone.", "Δεν έχεις αποκλείσει κανέναν.", "Вы никого не заблокировали.", "你没有屏蔽任何人。"), color = OmazingTheme.colors.textFaint, fontSize = 12.sp)
        }
        blockedUsers.value.forEach { user ->
            val unblock: () -> Unit = remember(scope, onUnblockUser, user, language, blockedUsers, privacyStatus) { { launchUnblock(scope, onUnblockUser, user, language, blockedUsers, privacyStatus) } }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                Avatar(user.displayName, user.avatarUrl)
                Spacer(Modifier.width(10.dp))
                // Weight 1 gives the name the width left over, so a long name is cut to one
                // ellipsized line instead of pushing the button out.
                Text(user.displayName, Modifier.weight(1f), overflow = TextOverflow.Ellipsis, maxLines = 1)
                OutlinedButton(
                    onClick = unblock,
                    shape = RoundedCornerShape(8.dp),
                    border = BorderStroke(1.dp, OmazingTheme.colors.line)
                ) { Text(tx(language, "Aufheben", "Unblock", "Άρση", "Снять", "取消"), fontSize = 12.sp) }
            }
        }
    }
    private fun launchUnblock(scope: CoroutineScope, onUnblockUser: suspend (String) -> Unit, user: MemberProfile, language: String, blockedUsers: MutableState<List<MemberProfile>>, privacyStatus: MutableState<String>) {
        // The coroutine belongs to the passed scope, not to the row, so it keeps running if the
        // row leaves the composition.
        scope.launch {
            unblockUserAction(onUnblockUser, user, language, blockedUsers, privacyStatus)
        }
    }

}

/** Unblocks on the server, then drops the member from the list; the outcome goes to the status. */
private suspend fun unblockUserAction(onUnblockUser: suspend (String) -> Unit, user: MemberProfile, language: String, blockedUsers: MutableState<List<MemberProfile>>, privacyStatus: MutableState<String>) {
    // On failure the list is left untouched and only the status changes.
    privacyStatus.value = try {
        onUnblockUser(user.id)
        // Drops every entry with this id, duplicates included, and runs only after the callback
        // returned without throwing.
        blockedUsers.value = blockedUsers.value.filterNot { it.id == user.id }
        tx(language, "Blockierung aufgehoben.", "Unblocked.", "Ο αποκλεισμός άρθηκε.", "Блокировка снята.", "已取消屏蔽。")
    } catch (e: Exception) {
        "${tx(language, "Konnte nicht aufheben", "Could not undo", "Δεν ήταν δυνατή η άρση", "Не удалось снять", "无法取消")}: ${apiErrorText(language, e)}"
    }
}
