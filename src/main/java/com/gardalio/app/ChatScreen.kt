/*
 * Runs the whole Messages section from one composable. ChatScreen keeps every list, filter, draft
 * and flag in remembered MutableStates. It shows either the overview (chats, the discover list and
 * the group form) or a single thread, depending on whether selectedChat is null. All server work
 * goes through the suspend callbacks passed in and is launched in the screen's coroutine scope.
 * Each failure becomes localized text in the one status state that both views show. openChat is
 * the shared way into a thread: the chat list and startDirectChat call it, and the group form
 * receives the same states it works on. groupChatCreation packs createGroupChat into a suspend
 * lambda, and ChatScreenGroupButtonContent wraps the create label in a Row.
 */
package com.gardalio.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The Messages section: the chat list, new people with a search and a city filter, the group form,
 * and the open thread in place of all three.
 */
@Composable
internal fun ChatScreen(
    currentUser: UserProfile,
    language: String,
    onLoadMembers: suspend () -> List<MemberProfile>,
    onLoadFavoriteMembers: suspend () -> List<MemberProfile>,
    onLoadSelectableMembers: suspend () -> List<MemberProfile>,
    onFavorite: suspend (String) -> MemberProfile,
    onUnfavorite: suspend (String) -> String,
    onLoadChats: suspend () -> List<ChatSummary>,
    onCreateDirectChat: suspend (String) -> ChatSummary,
    onCreateGroupChat: suspend (String, List<String>) -> ChatSummary,
    onLoadMessages: suspend (String) -> List<ChatMessage>,
    onSendMessage: suspend (String, String) -> ChatMessage,
    onOpenSheet: (MemberProfile, Boolean, () -> Unit, () -> Unit) -> Unit,
    onReportMessage: suspend (String, String) -> String,
    targetMember: MemberProfile?,
    onClearTargetMember: () -> Unit,
) {
    // Coroutines started from this scope are cancelled when ChatScreen leaves the composition, so
    // late server replies are dropped along with the screen.
    val scope = rememberCoroutineScope()
    // These are three separate member lists: members feeds the discover rows and the city choices,
    // favorites decides the star and the favorite toggle, and groupCandidates is what the group
    // form offers.
    val members = remember { mutableStateOf<List<MemberProfile>>(emptyList()) }
    val favorites = remember { mutableStateOf<List<MemberProfile>>(emptyList()) }
    val groupCandidates = remember { mutableStateOf<List<MemberProfile>>(emptyList()) }
    val query = remember { mutableStateOf("") }
    // Starts at the value the filter below treats as every city, and the same value heads the
    // cities list, so nothing is filtered out at first.
    val cityFilter = remember { mutableStateOf("Alle") }
    val groupTitle = remember { mutableStateOf("") }
    // Holds the ids of the members ticked for a new group; as a Set, ticking the same member twice
    // keeps one entry.
    val selectedMembers = remember { mutableStateOf<Set<String>>(emptySet()) }
    val chats = remember { mutableStateOf<List<ChatSummary>>(emptyList()) }
    // Null shows the overview and a chat shows its thread; openChat sets it and the back button
    // clears it.
    val selectedChat = remember { mutableStateOf<ChatSummary?>(null) }
    // One line shared by both views: openChat clears it, a successful refresh sets it to empty and
    // each failure path fills it.
    val status = remember { mutableStateOf("") }
    val messages = remember { mutableStateOf<List<ChatMessage>>(emptyList()) }
    val draft = remember { mutableStateOf("") }
    // True while a send runs; it disables the Send button so repeated taps do not send one draft
    // twice.
    val sending = remember { mutableStateOf(false) }
    // The message whose report card is open, or null when none is.
    val reportTarget = remember { mutableStateOf<ChatMessage?>(null) }
    val reportReason = remember { mutableStateOf("") }

    // Runs once when the screen enters the composition. The four loads run one after another
    // inside one try, so the first failure skips the rest. If onLoadMembers throws, chats are
    // already shown, but members, favorites and candidates stay empty and status shows one error.
    LaunchedEffect(Unit) {
        try {
            chats.value = onLoadChats()
            members.value = onLoadMembers()
            favorites.value = onLoadFavoriteMembers()
            groupCandidates.value = onLoadSelectableMembers()
        } catch (e: Exception) {
            status.value = prefixedApiError(language, tx(language, "Laden fehlgeschlagen", "Loading failed", "Η φόρτωση απέτυχε", "Не удалось загрузить", "加载失败"), e)
        }
    }

    // The server hands back the existing direct chat if there is one, so this also reopens it.
    fun startDirectChat(member: MemberProfile) {
        scope.launch {
            try {
                val chat = onCreateDirectChat(member.id)
                // The returned chat moves to the top and its old entry is dropped by id, so it is
                // listed once. With chats A, B, C and B returned, the list becomes B, A, C.
                chats.value = listOf(chat) + chats.value.filter { it.id != chat.id }
                // openChat is not suspending: it switches the view at once and starts the message
                // load as its own coroutine in the same scope.
                openChat(scope, selectedChat, onLoadMessages, language, status, messages, chat)
            } catch (e: Exception) {
                status.value = prefixedApiError(language, tx(language, "Chat konnte nicht geöffnet werden", "Chat could not be opened", "Η συνομιλία δεν άνοιξε", "Чат не открылся", "无法打开聊天"), e)
            }
        }
    }

    fun toggleFavorite(member: MemberProfile) {
        scope.launch {
            // Whether the member is a favorite is read when the coroutine runs, not when the sheet
            // opened, so the action follows the current list.
            val favorite = favorites.value.any { it.id == member.id }
            // status takes the value of the whole try: the success text of the branch taken, or
            // the error text from the catch.
            status.value = try {
                if (favorite) {
                    onUnfavorite(member.id)
                    // The local list changes only after the server call returned, so a failure
                    // leaves it as it was.
                    favorites.value = favorites.value.filter { it.id != member.id }
                    tx(language, "Favorit entfernt.", "Favorite removed.", "Αφαιρέθηκε από τα αγαπημένα.", "Удалено из избранного.", "已取消收藏。")
                } else {
                    // The profile the server returns is put first, so a new favorite shows at the
                    // top.
                    favorites.value = listOf(onFavorite(member.id)) + favorites.value
                    tx(language, "Als Favorit gespeichert.", "Saved as favorite.", "Αποθηκεύτηκε στα αγαπημένα.", "Добавлено в избранное.", "已收藏。")
                }
            } catch (e: Exception) {
                prefixedApiError(language, tx(language, "Favorit konnte nicht gespeichert werden", "Favorite could not be saved", "Το αγαπημένο δεν αποθηκεύτηκε", "Избранное не сохранено", "收藏无法保存"), e)
            }
        }
    }

    // A member picked elsewhere opens once: the target is cleared at once, and the chat is started
    // in the screen's scope, so the effect restarting on the cleared target does not cancel it.
    LaunchedEffect(targetMember) {
        // A null target, including the one the effect sees right after it is cleared, ends the
        // effect with nothing done.
        val member = targetMember ?: return@LaunchedEffect
        onClearTargetMember()
        startDirectChat(member)
    }

    val colors = OmazingTheme.colors
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Read once per composition; in the thread branch, open is the chat being shown, and the
        // send action captures this value.
        val open = selectedChat.value
        if (open == null) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(tx(language, "Nachrichten", "Messages", "Μηνύματα", "Сообщения", "消息"), fontSize = 22.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                // Refresh reloads only the chat list, so members, favorites and group candidates
                // keep what the first load gave. A successful reload also blanks an old error.
                OutlinedButton(
                    onClick = {
                        scope.launch {
                            status.value = try {
                                chats.value = onLoadChats()
                                ""
                            } catch (e: Exception) {
                                prefixedApiError(language, tx(language, "Laden fehlgeschlagen", "Loading failed", "Η φόρτωση απέτυχε", "Не удалось загрузить", "加载失败"), e)
                            }
                        }
                    },
                    shape = RoundedCornerShape(8.dp),
                ) { ChatScreenRefreshButtonText(language).Invoke(this) }
            }
            if (status.value.isNotBlank()) Text(status.value, color = colors.accent)
            GlassCard {
                if (chats.value.isEmpty()) {
                    Text(tx(language, "Noch keine Chats.", "No chats yet.", "Δεν υπάρχουν ακόμη συνομιλίες.", "Чатов пока нет.", "还没有聊天。"), color = colors.textMuted)
                }
                // Each row opens its chat through openChat, which switches to the thread before
                // the messages arrive.
                chats.value.forEach { chat ->
                    Column(
                        Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp))
                            .clickable { openChat(scope, selectedChat, onLoadMessages, language, status, messages, chat) }
                            .padding(8.dp),
                    ) {
                        Text(chat.title, fontWeight = FontWeight.Medium)
                        // The preview line is left out when the chat has no last message;
                        // otherwise it is cut to one line.
                        if (chat.lastMessage.isNotBlank()) Text(chat.lastMessage, color = colors.textMuted, fontSize = 12.sp, maxLines = 1)
                    }
                }
            }
            GlassCard {
                // ChatScreenDiscoverContent only writes query and cityFilter; the list is filtered
                // here. The query matches name or city, and "Alle" stands for every city.
                val q = query.value.trim()
                // Example: query "lim" keeps a member in "Limassol" by city even if the name does
                // not match, but with cityFilter "Paphos" the same member is dropped. The query
                // ignores case, while the city filter compares the trimmed city exactly.
                val discoverMembers = members.value.filter { member ->
                    (q.isEmpty() || member.displayName.contains(q, ignoreCase = true) || member.city.contains(q, ignoreCase = true)) &&
                        (cityFilter.value == "Alle" || member.city.trim() == cityFilter.value)
                }
                // City choices are trimmed, stripped of blanks, merged when equal and sorted, with
                // "Alle" first. Cities " Paphos", "Limassol", "" and "Paphos" give Alle, Limassol,
                // Paphos. Trimming here matches the trim in the filter, so a padded city still
                // selects its members.
                val cities = listOf("Alle") + members.value.map { it.city.trim() }.filter { it.isNotEmpty() }.distinct().sorted()
                // It gets the already filtered list together with the states it writes; the member
                // rows themselves are drawn below.
                ChatScreenDiscoverContent(language, discoverMembers, query, cities, cityFilter)
                discoverMembers.forEach { member ->
                    val favorite = favorites.value.any { it.id == member.id }
                    // Tapping a member hands the profile, its star state and two actions to
                    // onOpenSheet; the sheet decides when to start the chat or toggle the
                    // favorite.
                    Row(
                        Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp))
                            .clickable { onOpenSheet(member, favorite, { startDirectChat(member) }, { toggleFavorite(member) }) }
                            .padding(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Avatar(member.displayName, member.avatarUrl)
                        Spacer(Modifier.width(10.dp))
                        Column(Modifier.weight(1f)) {
                            Text(member.displayName, fontWeight = FontWeight.Medium)
                            Text(memberSubtitle(member.profileType, member.city, language), color = colors.textMuted, fontSize = 12.sp)
                        }
                        // The star follows the favorites list, so it updates when toggleFavorite
                        // changes that list.
                        if (favorite) Text("★", color = colors.accent)
                    }
                }
            }
            GlassCard {
                Text(tx(language, "Neue Gruppe", "New group", "Νέα ομάδα", "Новая группа", "新建群组"), fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                // The group form is handed the same MutableStates that the overview and thread
                // use, so any change it makes to chats, selectedChat, status or messages shows in
                // this screen.
                with(ChatScreenGroupContent(language, groupCandidates.value, scope, onCreateGroupChat, onLoadChats, onLoadMessages, groupTitle, selectedMembers, chats, selectedChat, status, messages)) { invoke() }
            }
        } else {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Back clears the chat, its messages and any open report card together, so a later
                // thread starts empty. A message load still running for the old chat is then
                // discarded by openChat's id check.
                TextButton(onClick = { selectedChat.value = null; messages.value = emptyList(); reportTarget.value = null }) {
                    ChatThreadBackButtonText(language).Invoke(this)
                }
                Text(open.title, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            }
            if (status.value.isNotBlank()) Text(status.value, color = colors.accent)
            // A message counts as own when its sender id equals the current user's id. Own
            // messages sit on the right in the quiet accent colour; the others sit on the left
            // with the sender's name.
            messages.value.forEach { message ->
                val own = message.senderId == currentUser.id
                Column(Modifier.fillMaxWidth(), horizontalAlignment = if (own) Alignment.End else Alignment.Start) {
                    Column(Modifier.clip(RoundedCornerShape(12.dp)).background(if (own) colors.accentQuiet else colors.surface2).padding(10.dp)) {
                        if (!own) Text(message.senderName, color = colors.textMuted, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                        Text(message.body)
                    }
                    // Only the others' messages can be reported.
                    if (!own) {
                        // Opening the report card resets the reason, so text typed for an earlier
                        // message does not carry over.
                        TextButton(onClick = { reportTarget.value = message; reportReason.value = "" }) {
                            ChatThreadReportButtonText(language).Invoke(this)
                        }
                    }
                }
            }
            reportTarget.value?.let { message ->
                GlassCard {
                    Text(tx(language, "Nachricht melden", "Report message", "Αναφορά μηνύματος", "Пожаловаться на сообщение", "举报消息"), fontWeight = FontWeight.SemiBold)
                    Text(message.body, color = colors.textMuted, maxLines = 2)
                    GlassTextField(tx(language, "Grund", "Reason", "Λόγος", "Причина", "原因"), reportReason.value, { reportReason.value = it })
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // A report needs a reason; the status line then says how it went.
                        OutlinedButton(
                            onClick = {
                                scope.launch {
                                    // The reason is trimmed before sending, and the enabled check
                                    // uses isNotBlank, so a reason of only spaces never reaches
                                    // here. The card closes only after reportChatMessage returns.
                                    reportChatMessage(onReportMessage, message, reportReason.value.trim(), language, status)
                                    reportTarget.value = null
                                }
                            },
                            enabled = reportReason.value.isNotBlank(),
                            shape = RoundedCornerShape(8.dp),
                            border = BorderStroke(1.dp, colors.danger),
                        ) { ChatThreadReportButtonText(language).Invoke(this) }
                        // Cancel closes the card but keeps the typed reason until the next report
                        // button resets it.
                        TextButton(onClick = { reportTarget.value = null }) { ChatThreadCancelButtonText(language).Invoke(this) }
                    }
                }
            }
            GlassTextField(tx(language, "Nachricht", "Message", "Μήνυμα", "Сообщение", "消息"), draft.value, { draft.value = it }, minLines = 2)
            // sending is set before the coroutine starts, so the button is disabled from the next
            // composition even if the send takes a while.
            Button(
                onClick = {
                    sending.value = true
                    scope.launch {
                        // Sends the trimmed draft to the chat captured when the button was
                        // composed; sendChatMessage receives the states it may update.
                        sendChatMessage(onSendMessage, open, draft.value.trim(), onLoadChats, language, messages, draft, chats, status)
                        // sending goes back to false once sendChatMessage returns.
                        sending.value = false
                    }
                },
                enabled = draft.value.isNotBlank() && !sending.value,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(colors.accent, colors.onAccent),
                shape = RoundedCornerShape(8.dp),
            ) { Text(tx(language, "Senden", "Send", "Αποστολή", "Отправить", "发送")) }
        }
    }
}

/** Shows the chat at once and fills its thread when the messages arrive. */
internal fun openChat(
    scope: CoroutineScope,
    selectedChat: MutableState<ChatSummary?>,
    onLoadMessages: suspend (String) -> List<ChatMessage>,
    language: String,
    status: MutableState<String>,
    messages: MutableState<List<ChatMessage>>,
    chat: ChatSummary,
) {
    // The chat is selected before anything loads, so the thread shows at once with its title, and
    // the id check after loading compares against this chat.
    selectedChat.value = chat
    // Emptying messages and status first keeps the previous thread's messages and errors from
    // showing under the new title while the load runs.
    messages.value = emptyList()
    status.value = ""
    scope.launch {
        try {
            val loaded = onLoadMessages(chat.id)
            // A thread left or switched meanwhile keeps its own messages.
            if (selectedChat.value?.id == chat.id) messages.value = loaded
        } catch (e: Exception) {
            // On failure the thread stays open with no messages and the error in status.
            status.value = prefixedApiError(language, tx(language, "Nachrichten konnten nicht geladen werden", "Messages could not be loaded", "Τα μηνύματα δεν φορτώθηκαν", "Сообщения не загрузились", "消息无法加载"), e)
        }
    }
}

/** The group form's create action: createGroupChat with the same arguments, run when invoked. */
internal fun groupChatCreation(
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
): suspend () -> Unit = {
    createGroupChat(onCreateGroupChat, onLoadChats, language, groupTitle, selectedMembers, chats, scope, selectedChat, onLoadMessages, status, messages)
}

/** The create button's label; the Row gives CreateGroupButtonLabel its RowScope. */
internal class ChatScreenGroupButtonContent(private val language: String) {
    @Composable
    operator fun invoke() {
        Row { CreateGroupButtonLabel(language) }
    }
}
