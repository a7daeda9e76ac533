/*
 * Reports a chat message through the supplied callback and writes the outcome into statusState as
 * a localized text. A failure adds the text from apiErrorText to the failure wording.
 */
package com.gardalio.app

import androidx.compose.runtime.MutableState

internal suspend fun reportChatMessage(
    onReportMessage: suspend (String, String) -> String,
    message: ChatMessage,
    reason: String,
    language: String,
    statusState: MutableState<String>,
) {
    // The try/catch is one expression, so statusState is assigned exactly once, with either the
    // success text or the failure text.
    statusState.value =
        try {
            // The returned String is discarded; only whether the call throws decides which text is
            // shown.
            onReportMessage(message.id, reason)
            tx(
                language,
                "Nachricht gemeldet. Das Team prüft sie.",
                "Message reported. The team will review it.",
                "Το μήνυμα αναφέρθηκε.",
                "Сообщение отправлено на проверку.",
                "消息已举报，团队会审核。",
            )
        } catch (e: Exception) {
            tx(
                language,
                "Meldung fehlgeschlagen",
                "Report failed",
                "Η αναφορά απέτυχε",
                "Жалоба не отправлена",
                "举报失败",
            ) + ": ${apiErrorText(language, e)}"
        }
}
