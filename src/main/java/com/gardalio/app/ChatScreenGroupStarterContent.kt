/*
 * Renders a collapsible form for starting a group chat: a title field, one chip per candidate that
 * toggles their userId in a shared selection set, and a create button. The button is enabled only
 * when the trimmed title has at least two characters and at least two people are selected.
 * Pressing it launches a coroutine that creates the group, clears the form, reloads the chat list,
 * selects the new chat and loads its messages. All state lives in MutableState objects passed in
 * by the caller, which this class only reads and writes.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds no state of its own, so the caller decides how long the typed title and the selection
 * survive.
 */
private class ChatScreenGroupStarterContent(
    private val language: String,
    private val groupCandidates: List<MemberProfile>,
    private val scope: CoroutineScope,
    private val onCreateGroupChat: suspend (String, List<String>) -> ChatSummary,
    private val onLoadChats: suspend () -> List<ChatSummary>,
    private val onLoadMessages: suspend (String) -> List<ChatMessage>,
    private val groupTitleState: MutableState<String>,
    private val selectedMembersState: MutableState<Set<String>>,
    private val chatsState: MutableState<List<ChatSummary>>,
    private val selectedChatState: MutableState<ChatSummary?>,
    private val statusState: MutableState<String>,
    private val messagesState: MutableState<List<ChatMessage>>,
) {
    @Composable
    fun Invoke(columnScope: ColumnScope) {
        Collapsible(
            title = "+ ${tx(language, "Neue Gruppe starten", "Start a new group", "Νέα ομάδα", "Новая группа", "新建群组")}",
            subtitle = tx(
                language,
                "Mehrere Leute in einen Chat holen",
                "Bring several people into one chat",
                "Πολλά άτομα σε ένα chat",
                "Несколько человек в одном чате",
                "把几个人拉进一个聊天",
            ),
        ) {
            OutlinedTextField(
                value = groupTitleState.value,
                onValueChange = { groupTitleState.value = it },
                label = { Text(t(language, "chat_group_name")) },
                modifier = Modifier.fillMaxWidth(),
            )
            Spacer(Modifier.height(8.dp))
            Text(
                tx(language, "Wähle mindestens zwei Personen aus.", "Choose at least two people.", "Διάλεξε τουλάχιστον δύο άτομα.", "Выберите минимум двух человек.", "至少选择两个人。"),
                color = SteadyBlueSecondaryText,
                style = MaterialTheme.typography.bodySmall,
            )
            // With no candidates only this notice appears, with no chips and no create button, so
            // no group can be started.
            if (groupCandidates.isEmpty()) {
                Text(
                    tx(language, "Im Team sind gerade keine weiteren Personen zum Anschreiben verfügbar.", "No other team members are available right now.", "Δεν υπάρχουν άλλες ομάδες για συνομιλία προς το παρόν.", "Сейчас никто другой не доступен.", "当前没有其他可联系的人。"),
                    color = SteadyBlueSecondaryText,
                    style = MaterialTheme.typography.bodySmall,
                )
            } else {
                groupCandidates.forEach { member ->
                    val selected = selectedMembersState.value.contains(member.userId)
                    Spacer(Modifier.height(8.dp))
                    FilterChip(
                        selected = selected,
                        onClick = {
                            selectedMembersState.value = if (selected) {
                                selectedMembersState.value - member.userId
                            } else {
                                selectedMembersState.value + member.userId
                            }
                        },
                        label = { Text(displayMemberName(member)) },
                    )
                }
                Spacer(Modifier.height(10.dp))
                SaveButton(
                    label = tx(language, "Gruppe erstellen", "Create group", "Δημιουργία ομάδας", "Создать группу", "创建群组"),
                    enabled = groupTitleState.value.trim().length >= 2 && selectedMembersState.value.size >= 2,
                    onClick = {
                        scope.launch {
                            try {
                                // The trimmed title is sent, and the member order follows the
                                // iteration order of the set.
                                val chat = onCreateGroupChat(groupTitleState.value.trim(), selectedMembersState.value.toList())
                                // Cleared only after creation returns, so a failed attempt keeps
                                // the typed title and selection for another try.
                                groupTitleState.value = ""
                                selectedMembersState.value = emptySet()
                                // The list is reloaded before the new chat is selected and its
                                // messages loaded. The group exists by now, so a failed reload
                                // keeps what is held and still selects the new chat.
                                chatsState.value = runCatching { onLoadChats() }.getOrDefault(chatsState.value)
                                selectedChatState.value = chat
                                // Clears any earlier error once the new group is selected.
                                statusState.value = ""
                                // A failed message load shows the new chat with an empty list
                                // rather than an error.
                                messagesState.value = runCatching { onLoadMessages(chat.id) }.getOrDefault(emptyList())
                            } catch (e: Exception) {
                                // Both reloads are wrapped in runCatching, so the failure shown
                                // here comes from creating the group.
                                statusState.value = tx(language, "Gruppe konnte nicht erstellt werden", "Group could not be created", "Η ομάδα δεν δημιουργήθηκε", "Группа не создана", "群组未创建") + ": ${e.message}"
                            }
                        }
                    },
                )
            }
        }
    }
}
