/*
 * Files a report on an event's image through the supplied callback and writes a localized success
 * or failure message into the caller's status state.
 */
package com.gardalio.app

import androidx.compose.runtime.MutableState

internal suspend fun reportEventImage(onCreateReport: suspend (String, String?, String, String) -> String,
    event: CyprusEvent,
    language: String,
    status: MutableState<String>,
    statusIsError: MutableState<Boolean>,
    busy: MutableState<Boolean>
) {
    try {
        onCreateReport(event.id, null, "event_image", "Treffenbild gemeldet")
        status.value = tx(language, "Danke, das Bild wurde gemeldet.", "Thanks, the image was reported.", "Thanks, the image was reported.", "Thanks, the image was reported.", "Thanks, the image was reported.")
    } catch (error: Exception) {
        // Only the failure path touches statusIsError; nothing here sets it back to false.
        statusIsError.value = true
        status.value = tx(language, "Meldung fehlgeschlagen", "Report failed", "Report failed", "Report failed", "Report failed") + ": " + apiErrorText(language, error)
    } finally {
        // Runs after either path, so busy is always cleared.
        busy.value = false
    }
}
