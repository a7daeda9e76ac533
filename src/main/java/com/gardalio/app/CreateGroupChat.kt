package com.gardalio.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal suspend fun createGroupChat(
    onCreateGroupChat: suspend (String, List<String>) -> ChatSummary,
    onLoadChats: suspend () -> List<ChatSummary>,
    language: String,
    groupTitle: MutableState<String>,
    selectedMembers: MutableState<Set<String>>,
    chats: MutableState<List<ChatSummary>>,
    scope: CoroutineScope,
    selectedChat: MutableState<ChatSummary?>,
    onLoadMessages: suspend (String) -> List<ChatMessage>,
    status: MutableState<String>,
    messages: MutableState<List<ChatMessage>>,
) {
    try {
        val created = onCreateGroupChat(groupTitle.value, selectedMembers.value.toList())
        // Cleared only after creation succeeds, so a failed attempt keeps the selection for
        // retrying.
        selectedMembers.value = emptySet()
        // The new chat goes first; dropping its id from the reload keeps it from appearing twice.
        // The group exists by now, so a failed reload keeps the list held so far.
        chats.value = listOf(created) + runCatching { onLoadChats() }.getOrDefault(chats.value).filter { it.id != created.id }
        openChat(scope, selectedChat, onLoadMessages, language, status, messages, created)
    } catch (e: Exception) {
        // The exception message follows the localized notice.
        status.value = tx(language, "Gruppe konnte nicht erstellt werden", "Group could not be created", "Η ομάδα δεν δημιουργήθηκε", "Группа не создана", "群组无法创建") + ": ${e.message}"
    }
}
