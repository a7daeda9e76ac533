/*
 * Sends an event_review report through the callback with no reported user, and stores either a
 * success text in the chosen language or an error message in reportStatus.
 */
package com.gardalio.app

import androidx.compose.runtime.MutableState

// Sends the event report; the status text is set after the reporting flag is cleared.
internal suspend fun submitReport(
  onCreateReport: suspend (eventId: String, reportedUserId: String?, reason: String, detail: String) -> String,
  current: CyprusEvent,
  language: String,
  reportText: MutableState<String>,
  reportOpen: MutableState<Boolean>,
  reporting: MutableState<Boolean>,
  reportStatus: MutableState<String>,
) {
  reportStatus.value = try {
    // Blank input falls back to a fixed German detail text, so the callback always gets a
    // non-empty detail.
    val detail = reportText.value.trim().ifBlank { "Meldung aus Android Eventdetail" }
    onCreateReport(current.id, null, "event_review", detail)
    // The form closes and its text is cleared only after the callback returns without throwing.
    reportOpen.value = false
    reportText.value = ""
    tx(language, "Danke, die Meldung ist angekommen.", "Thanks, the report was sent.", "Η αναφορά στάλθηκε.", "Жалоба отправлена.", "举报已发送。")
  } catch (cause: Exception) {
    "Meldung fehlgeschlagen: ${cause.message}"
  } finally {
    reporting.value = false
  }
}
