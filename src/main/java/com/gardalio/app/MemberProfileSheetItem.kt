/*
 * Renders a member profile sheet row with a favorite button and an overflow menu of mute and block
 * actions, with an optional status line below it. All state lives in caller-owned MutableState
 * holders. The busy flags stop overlapping requests, the muted and blocked flags choose the
 * labels, and sheetStatus receives the result text. Favorite runs the sheet callback and then
 * dismisses. Mute is handed to toggleMute. Unblock runs in a coroutine on the given scope, while
 * block only raises confirmBlock.
 */
package com.gardalio.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlin.collections.listOfNotNull
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun LazyItemScope.MemberProfileSheetItem(
    sheet: AppSheetContent.Member,
    onDismiss: () -> Unit,
    language: String,
    muteApi: ExtraApi?,
    muteBusy: MutableState<Boolean>,
    scope: CoroutineScope,
    sheetStatus: MutableState<String>,
    muted: MutableState<Boolean>,
    member: MemberProfile,
    blockBusy: MutableState<Boolean>,
    blocked: MutableState<Boolean>,
    onUnblockUser: suspend (String) -> Unit,
    confirmBlock: MutableState<Boolean>,
) {
    // Keyed on sheet and onDismiss, so the lambda is rebuilt when either changes. The favorite
    // callback always runs before the sheet is dismissed.
    val onFavoriteClick = remember(sheet, onDismiss) {
        {
            sheet.onFavorite()
            onDismiss()
        }
    }

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        OutlinedButton(
            onClick = onFavoriteClick,
            modifier = Modifier.weight(1f),
            shape = RoundedCornerShape(8.dp),
            border = BorderStroke(1.dp, OmazingTheme.colors.line),
        ) {
            MemberProfileSheetLabel(sheet, language)
        }

        // muteItem is null when muteApi is null, and listOfNotNull then drops it, leaving only the
        // block entry.
        val muteItem = muteApi?.let { extraApi ->
            val muteLabel = if (muted.value) {
                tx(language, "Stummschaltung aufheben", "Unmute", "Άρση σίγασης", "Включить звук", "取消静音")
            } else {
                tx(language, "Stummschalten", "Mute", "Σίγαση", "Заглушить", "静音")
            }
            // The keys are the MutableState holders themselves, not their values, so the lambda
            // survives value changes and reads the current state each time it is invoked.
            val muteAction = remember(extraApi, muteBusy, scope, sheetStatus, muted, member, language) {
                { toggleMute(extraApi, scope, muteBusy, member, language, muted, sheetStatus) }
            }
            muteLabel to muteAction
        }

        val blockLabel = if (blocked.value) {
            tx(language, "Blockierung aufheben", "Unblock", "Άρση αποκλεισμού", "Разблокировать", "取消屏蔽")
        } else {
            tx(language, "Blockieren", "Block", "Αποκλεισμός", "Заблокировать", "屏蔽")
        }
        // Unblocking runs right away; blocking asks for confirmation first.
        val blockAction = remember(blockBusy, blocked, scope, sheetStatus, onUnblockUser, member, language, confirmBlock) {
            {
                // Taps do nothing while an unblock is in flight. busy is set before launch, so a
                // repeated tap is ignored.
                if (!blockBusy.value) {
                    if (blocked.value) {
                        blockBusy.value = true
                        scope.launch {
                            // blocked turns false only if onUnblockUser returns normally. The
                            // finally clears busy on both the success and the failure path.
                            val status = try {
                                onUnblockUser(member.id)
                                blocked.value = false
                                tx(
                                    language,
                                    "Blockierung aufgehoben.",
                                    "Unblocked.",
                                    "Ο αποκλεισμός αναιρέθηκε.",
                                    "Блокировка снята.",
                                    "已取消屏蔽。",
                                )
                            } catch (e: Exception) {
                                tx(language, "Aufheben fehlgeschlagen", "Unblocking failed", "Η αναίρεση απέτυχε", "Не удалось снять блокировку", "取消屏蔽失败") + ": " + apiErrorText(language, e)
                            } finally {
                                blockBusy.value = false
                            }
                            // The status text is written after busy has been cleared.
                            sheetStatus.value = status
                        }
                    } else {
                        confirmBlock.value = true
                    }
                }
            }
        }
        val blockItem = blockLabel to blockAction

        OverflowMenu(
            language = language,
            items = listOfNotNull(muteItem, blockItem),
            dangerFrom = if (blocked.value) Int.MAX_VALUE else if (muteApi == null) 0 else 1,
        )
    }
    // Empty or whitespace-only status text hides the line.
    if (sheetStatus.value.isNotBlank()) {
        StatusLine(sheetStatus.value)
    }
}
