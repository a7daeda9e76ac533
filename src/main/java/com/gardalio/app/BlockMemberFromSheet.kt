/*
 * Blocks a member from a profile sheet through the supplied callback and reports the outcome as
 * status text in the chosen language.
 */
package com.gardalio.app

import androidx.compose.runtime.MutableState

internal suspend fun blockMemberFromSheet(onBlockUser: suspend (String) -> Unit, member: MemberProfile, language: String, blocked: MutableState<Boolean>, blockBusy: MutableState<Boolean>, sheetStatus: MutableState<String>) {
        // Busy flag is cleared before the status text is set
        sheetStatus.value = try {
            onBlockUser(member.id)
            // Reached only when the callback returns without throwing, so a failed block leaves
            // the blocked state as it was.
            blocked.value = true
            tx(language, "Blockiert.", "Blocked.", "Αποκλείστηκε.", "Заблокирован.", "已屏蔽。")
        } catch (e: Exception) {
            // The failure message combines a translated prefix with the text that apiErrorText
            // builds from the exception.
            tx(language, "Blockieren fehlgeschlagen", "Blocking failed", "Ο αποκλεισμός απέτυχε", "Не удалось заблокировать", "屏蔽失败") + ": " + apiErrorText(language, e)
        } finally {
            blockBusy.value = false
        }
}
