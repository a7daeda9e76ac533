package com.gardalio.app

import androidx.compose.runtime.MutableState

/**
 * The sent message is appended locally rather than reloaded. The chat list is still fetched again.
 */
internal suspend fun sendChatMessage(
    onSendMessage: suspend (String, String) -> ChatMessage,
    open: ChatSummary,
    body: String,
    onLoadChats: suspend () -> List<ChatSummary>,
    language: String,
    messagesState: MutableState<List<ChatMessage>>,
    draftState: MutableState<String>,
    chatsState: MutableState<List<ChatSummary>>,
    statusState: MutableState<String>,
) {
    try {
        val sent = onSendMessage(open.id, body)
        messagesState.value = messagesState.value + sent
        // Reached only after the send succeeds, so a failed send keeps the draft. The message is
        // sent by now, so a failed chat reload keeps the list held so far.
        draftState.value = ""
        chatsState.value = runCatching { onLoadChats() }.getOrDefault(chatsState.value)
        statusState.value = ""
    } catch (e: Exception) {
        statusState.value =
            tx(
                language,
                "Nachricht konnte nicht gesendet werden",
                "Message could not be sent",
                "Το μήνυμα δεν στάλθηκε",
                "Сообщение не отправлено",
                "消息发送失败",
            ) + ": ${e.message}"
    }
}
