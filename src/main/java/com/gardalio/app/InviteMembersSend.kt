/*
 * Sends one invite request for the given ids and reports the outcome only through the passed
 * states and the onInvited callback.
 */
package com.gardalio.app

import androidx.compose.runtime.MutableState

/** Lädt die gewählten Mitglieder ein und setzt danach Status, Auswahl und Sendezustand zurück. */
internal suspend fun inviteMembersSend(
    api: ExtraApi,
    event: CyprusEvent,
    ids: List<String>,
    language: String,
    onInvited: (String) -> Unit,
    statusIsError: MutableState<Boolean>,
    status: MutableState<String>,
    chosen: MutableState<List<MemberProfile>>,
    reloadTick: MutableState<Int>,
    sending: MutableState<Boolean>,
) {
    try {
            val n = api.inviteMembers(event.id, ids).invited
            statusIsError.value = false
            // The count comes from the server reply, not ids.size; only n == 1 takes the singular
            // text, so 0 or 5 use the plural.
            status.value = when {
                n == 1 -> tx(language, "1 Person eingeladen.", "1 person invited.", "Προσκλήθηκε 1 άτομο.", "Приглашён 1 человек.", "已邀请 1 人。")
                else -> tx(language, "$n Personen eingeladen.", "$n people invited.", "Προσκλήθηκαν $n άτομα.", "Приглашено человек: $n.", "已邀请 $n 人。")
            }
            onInvited(status.value)
            // Clearing the selection and bumping reloadTick happen only on success, so a failed
            // call keeps the chosen members for another try.
            chosen.value = emptyList(); reloadTick.value = reloadTick.value + 1
        } catch (e: Exception) {
            statusIsError.value = true; status.value = apiErrorText(language, e)
        } finally {
            // Runs after success or any caught Exception, so the button label always leaves its
            // progress text.
            sending.value = false
        }
}
