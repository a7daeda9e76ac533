/*
 * Submits the support form through the caller's suspend callback, using fixed German text when the
 * subject or body is blank, and reports the outcome in profileStatus.
 */
package com.gardalio.app

import androidx.compose.runtime.MutableState

internal suspend fun createSupportTicket(
    onCreateSupportTicket: suspend (String, String, String) -> String,
    language: String,
    supportCategory: MutableState<String>,
    supportSubject: MutableState<String>,
    supportBody: MutableState<String>,
    supportSending: MutableState<Boolean>,
    profileStatus: MutableState<String>
) {
    var newStatus = ""
    try {
        val ticketId = onCreateSupportTicket(
            supportCategory.value,
            supportSubject.value.ifBlank { "Support aus Android" },
            supportBody.value.ifBlank { "Support-Anfrage ohne Text" }
        )
        supportSubject.value = ""
        supportBody.value = ""
        // take(8) shows at most the first eight characters of the returned ticket id.
        newStatus = "${tx(language, "Ticket erstellt", "Ticket created", "Το ticket δημιουργήθηκε", "Тикет создан", "工单已创建")}: ${ticketId.take(8)}"
    } catch (e: Exception) {
        newStatus = "${tx(language, "Ticket konnte nicht erstellt werden", "Ticket could not be created", "Το ticket δεν δημιουργήθηκε", "Тикет не создан", "工单无法创建")}: ${e.message}"
    } finally {
        // Cleared on both success and failure so the send control is released.
        supportSending.value = false
    }
    profileStatus.value = newStatus
}
