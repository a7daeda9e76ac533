/*
 * Shows another member's profile as a modal bottom sheet. openMemberSheet writes the member, the
 * favourite flag and the callbacks into the shared sheet state, and MemberSheetHost draws the
 * sheet whenever that state holds a member. All mute, block and status state is remembered per
 * member id, loaded in the background and handed to the item that holds the actions. Blocking goes
 * through a confirm dialog before blockMemberFromSheet runs, and muting goes through toggleMute;
 * both guard against repeat taps with a busy flag. OverflowMenu and StatusLine are small shared
 * pieces for menus and status text.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Opens the member sheet; MainSurface shows it through [MemberSheetHost]. */
internal fun openMemberSheet(appSheetState: MutableState<AppSheetContent?>, member: MemberProfile, favorite: Boolean, onMessage: () -> Unit, onFavorite: () -> Unit) {
    // The callbacks are stored with the member, so the sheet runs whatever the opening screen
    // passed in; writing a new value switches the sheet to that member.
    appSheetState.value = AppSheetContent.Member(member, favorite, onMessage, onFavorite)
}

/**
 * The member sheet while [appSheetState] holds one: profile, message button, favourite, mute and
 * block. Mute goes through [LocalExtraApi]; dismissing clears [appSheetState].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun MemberSheetHost(
    appSheetState: MutableState<AppSheetContent?>,
    language: String,
    onLoadMemberDetail: suspend (String) -> MemberDetail,
    onBlockUser: suspend (String) -> Unit,
    onUnblockUser: suspend (String) -> Unit,
) {
    // Taken before the early return, so the scope persists while no sheet is open and calls
    // already launched keep running after the sheet closes.
    val scope = rememberCoroutineScope()
    val extraApi = LocalExtraApi.current
    // Any other kind of sheet content, or null, draws nothing here.
    val sheet = appSheetState.value as? AppSheetContent.Member ?: return
    val member = sheet.member
    val onDismiss = { appSheetState.value = null }
    // Everything below belongs to one member and starts over for the next.
    val muteBusy = remember(member.id) { mutableStateOf(false) }
    val muted = remember(member.id) { mutableStateOf(false) }
    val blockBusy = remember(member.id) { mutableStateOf(false) }
    val blocked = remember(member.id) { mutableStateOf(false) }
    val confirmBlock = remember(member.id) { mutableStateOf(false) }
    val sheetStatus = remember(member.id) { mutableStateOf("") }
    val detail = remember(member.id) { mutableStateOf<MemberDetail?>(null) }
    // Keyed on the id, so a new member reloads both; a failed load leaves the detail null and
    // counts the member as not muted.
    LaunchedEffect(member.id) {
        // Both are extras: without them the sheet still shows the profile.
        detail.value = runCatching { onLoadMemberDetail(member.id) }.getOrNull()
        // Whether this member is muted is found by scanning the whole muted list for the id.
        muted.value = runCatching { extraApi.loadMutedUsers().any { it.id == member.id } }.getOrDefault(false)
    }
    // Dismissing only clears appSheetState; the next composition then returns early and the
    // per-member states are forgotten.
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = rememberModalBottomSheetState(), containerColor = OmazingTheme.colors.bg) {
        LazyColumn(contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            item { with(MemberProfileDragHint(language)) { invoke() } }
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Avatar(member.displayName, member.avatarUrl, 56.dp)
                    Column {
                        Text(member.displayName, color = OmazingTheme.colors.text, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                        Text(memberSubtitle(member.profileType, member.city, language), color = OmazingTheme.colors.textMuted)
                    }
                }
            }
            item { MemberProfileMetrics(member, language) }
            // The detail row appears only after a successful load.
            detail.value?.let { loaded -> item { MemberDetailItem(loaded, language) } }
            item {
                // onMessage runs before the sheet is dismissed.
                Button(onClick = { sheet.onMessage(); onDismiss() }, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(8.dp)) {
                    Text(tx(language, "Nachricht schreiben", "Send message", "Στείλε μήνυμα", "Написать сообщение", "发消息"))
                }
            }
            // All mute and block states are passed in so the item can change them; blockBusy and
            // confirmBlock are the same instances the dialog below uses.
            item { MemberProfileSheetItem(sheet, onDismiss, language, extraApi, muteBusy, scope, sheetStatus, muted, member, blockBusy, blocked, onUnblockUser, confirmBlock) }
        }
    }
    // Drawn outside the sheet, so the dialog can still show after the confirm flag is set from
    // inside the sheet.
    if (confirmBlock.value) {
        AlertDialog(
            onDismissRequest = { confirmBlock.value = false },
            title = { Text(tx(language, "${member.displayName} blockieren?", "Block ${member.displayName}?", "Αποκλεισμός ${member.displayName};", "Заблокировать ${member.displayName}?", "屏蔽 ${member.displayName}？")) },
            text = { Text(tx(language, "Du kannst die Blockierung später wieder aufheben.", "You can unblock later.", "Μπορείς να άρεις τον αποκλεισμό αργότερα.", "Блокировку можно снять позже.", "之后可以取消屏蔽。")) },
            confirmButton = {
                TextButton(onClick = {
                    // blockMemberFromSheet clears the busy flag when it is done.
                    blockBusy.value = true
                    confirmBlock.value = false
                    scope.launch { blockMemberFromSheet(onBlockUser, member, language, blocked, blockBusy, sheetStatus) }
                }) { Text(tx(language, "Blockieren", "Block", "Αποκλεισμός", "Заблокировать", "屏蔽"), color = OmazingTheme.colors.danger) }
            },
            dismissButton = {
                TextButton(onClick = { confirmBlock.value = false }) { Text(tx(language, "Abbrechen", "Cancel", "Ακύρωση", "Отмена", "取消")) }
            },
        )
    }
}

/** Label of the sheet's favourite button, by whether the member is a favourite already. */
@Composable
internal fun RowScope.MemberProfileSheetLabel(sheet: AppSheetContent.Member, language: String) {
    // maxLines = 1 keeps the label to one line, so the button does not grow taller within its row.
    Text(
        if (sheet.favorite) {
            tx(language, "Favorit entfernen", "Remove favorite", "Αφαίρεση αγαπημένου", "Убрать из избранного", "取消收藏")
        } else {
            tx(language, "Als Favorit merken", "Add to favorites", "Προσθήκη στα αγαπημένα", "В избранное", "加入收藏")
        },
        color = OmazingTheme.colors.text,
        maxLines = 1,
    )
}

/** A "more" button whose menu runs one action per (label, action); items from [dangerFrom] on are red. */
@Composable
internal fun OverflowMenu(language: String, items: List<Pair<String, () -> Unit>>, dangerFrom: Int) {
    // Whether the menu is open is held per menu instance and reset whenever an item is chosen or
    // the menu is dismissed.
    var open by remember { mutableStateOf(false) }
    Box {
        IconButton(onClick = { open = true }) {
            Icon(Icons.Filled.MoreVert, contentDescription = tx(language, "Mehr", "More", "Περισσότερα", "Ещё", "更多"), tint = OmazingTheme.colors.textMuted)
        }
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            // The menu closes before the action runs; the index lets the label compare itself with
            // dangerFrom, so with three items and dangerFrom 2 only the third is red.
            items.forEachIndexed { index, (label, action) ->
                // A class of a composable function type runs only when called directly: the
                // Compose compiler gives it no bridge for the function-type call.
                DropdownMenuItem(text = { OverflowMenuLabel(label, index, dangerFrom)() }, onClick = { open = false; action() })
            }
        }
    }
}

@Composable
internal fun StatusLine(text: String) {
    // Small muted text for status messages.
    Text(text, color = OmazingTheme.colors.textMuted, fontSize = 13.sp)
}

/** Mutes or unmutes [member] by [muted]; taps while a call runs are ignored. */
internal fun toggleMute(extraApi: ExtraApi, scope: CoroutineScope, muteBusy: MutableState<Boolean>, member: MemberProfile, language: String, muted: MutableState<Boolean>, sheetStatus: MutableState<String>) {
    // The busy flag drops repeat taps: a second tap before the call returns does nothing.
    if (muteBusy.value) return
    muteBusy.value = true
    scope.launch {
        // The status text is whatever the try or the catch evaluates to.
        val status = try {
            // The branch follows the current muted value, and muted flips only after the server
            // call returns, so a failed call leaves it unchanged.
            if (muted.value) {
                extraApi.unmuteUser(member.id)
                muted.value = false
                tx(language, "Stummschaltung aufgehoben.", "Unmuted.", "Η σίγαση αναιρέθηκε.", "Звук включён.", "已取消静音。")
            } else {
                extraApi.muteUser(member.id)
                muted.value = true
                tx(language, "Stummgeschaltet.", "Muted.", "Σε σίγαση.", "Звук отключён.", "已静音。")
            }
        } catch (e: Exception) {
            tx(language, "Stummschalten fehlgeschlagen", "Muting failed", "Η σίγαση απέτυχε", "Не удалось изменить звук", "静音失败") + ": " + apiErrorText(language, e)
        } finally {
            // The busy flag is cleared in finally, so a failed call also frees the button again
            // before the status is shown.
            muteBusy.value = false
        }
        // The message is set after the busy flag is cleared, whether the call succeeded or failed.
        sheetStatus.value = status
    }
}
