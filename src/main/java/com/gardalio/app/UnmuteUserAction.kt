/*
 * Unmutes one member through the extra API. Only after that call succeeds does it remove every
 * entry with that member's id from the shared muted list. Every path ends with a localized success
 * or failure message in privacyStatus.
 */
package com.gardalio.app

import androidx.compose.runtime.MutableState

internal class UnmuteUserAction(private val profileExtraApi: ExtraApi, private val mutedMember: MemberProfile, private val language: String, private val mutedUsers: MutableState<List<MemberProfile>>, private val privacyStatus: MutableState<String>) {
    suspend operator fun invoke() {
        privacyStatus.value = try {
            profileExtraApi.unmuteUser(mutedMember.id)
            // Covers errors raised while updating the list after the API call succeeded. They give
            // the same message as an API failure.
            try {
                mutedUsers.value = mutedUsers.value.filterNot { it.id == mutedMember.id }
                tx(language, "Stummschaltung aufgehoben.", "Unmuted.", "Η σίγαση αναιρέθηκε.", "Звук включён.", "已取消静音。")
            } catch (primaryError: Exception) {
                failureMessage(primaryError)
            }
        } catch (primaryError: Exception) {
            failureMessage(primaryError)
        }
    }
    private fun failureMessage(primaryError: Exception): String = "${tx(language, "Konnte nicht aufheben", "Could not undo", "Δεν ήταν δυνατή η άρση", "Не удалось снять", "无法取消")}: ${apiErrorText(language, primaryError)}"

}
