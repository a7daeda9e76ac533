/*
 * Renders a form for starting a group chat inside a caller's Column: a title field, a toggleable
 * list of candidate members and a create button. All form and result state lives in MutableState
 * holders passed in from the caller, so edits made here recompose any other UI that reads the same
 * holders. Pressing the button launches a coroutine in the supplied scope that hands the callbacks
 * and every state holder to groupChatCreation.
 */
package com.gardalio.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The MutableState parameters are owned by the caller. This class reads and writes them but never
 * creates them, so their values survive when this object is rebuilt.
 */
internal class ChatScreenGroupContent(
    private val language: String,
    private val groupCandidates: List<MemberProfile>,
    private val scope: CoroutineScope,
    private val onCreateGroupChat: suspend (String, List<String>) -> ChatSummary,
    private val onLoadChats: suspend () -> List<ChatSummary>,
    private val onLoadMessages: suspend (String) -> List<ChatMessage>,
    private val groupTitle: androidx.compose.runtime.MutableState<String>,
    private val selectedMembers: androidx.compose.runtime.MutableState<Set<String>>,
    private val chats: androidx.compose.runtime.MutableState<List<ChatSummary>>,
    private val selectedChat: androidx.compose.runtime.MutableState<ChatSummary?>,
    private val status: androidx.compose.runtime.MutableState<String>,
    private val messages: androidx.compose.runtime.MutableState<List<ChatMessage>>
) {
    @Composable
    operator fun ColumnScope.invoke() {
        GlassTextField(tx(language, "Gruppenname", "Group name", "Όνομα ομάδας", "Название группы", "群组名称"), groupTitle.value, { groupTitle.value = it })
        Spacer(Modifier.height(8.dp))
        Text(tx(language, "Mitglieder auswaehlen", "Select members", "Επίλεξε μέλη", "Выберите участников", "选择成员"), color = OmazingTheme.colors.textMuted)
        // Only the first 12 candidates are shown, so members beyond that cannot be selected from
        // this list.
        groupCandidates.take(12).forEach { member ->
            val selected = member.id in selectedMembers.value
            Row(
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).clickable {
                    // Each toggle assigns a new Set so the state holder sees a change. For
                    // example, with {a} selected, tapping b gives {a, b}, and tapping a then gives
                    // {b}.
                    selectedMembers.value = if (selected) selectedMembers.value - member.id else selectedMembers.value + member.id
                }.background(if (selected) OmazingTheme.colors.accent.copy(alpha = 0.12f) else Color.Transparent).padding(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Avatar(member.displayName, member.avatarUrl)
                Spacer(Modifier.width(10.dp))
                // The weight makes the name column take the leftover width, which keeps the marker
                // pinned to the row's end.
                Column(Modifier.weight(1f)) {
                    Text(member.displayName, fontWeight = FontWeight.Medium)
                    Text(memberSubtitle(member.profileType, member.city, language), color = OmazingTheme.colors.textMuted, fontSize = 12.sp)
                }
                Text(if (selected) "✓" else "○", color = if (selected) OmazingTheme.colors.accent else OmazingTheme.colors.textFaint, fontSize = 18.sp)
            }
        }
        Spacer(Modifier.height(10.dp))
        // The button is enabled only while at least one member is selected. The title is not
        // checked here, so it may still be empty.
        Button(
            onClick = {
                scope.launch {
                    // groupChatCreation returns a callable that is invoked immediately inside the
                    // coroutine. It receives every state holder, so it can write back chats,
                    // selectedChat, status and messages.
                    groupChatCreation(
                        onCreateGroupChat,
                        onLoadChats,
                        language,
                        groupTitle,
                        selectedMembers,
                        chats,
                        scope,
                        selectedChat,
                        onLoadMessages,
                        status,
                        messages
                    )()
                }
            },
            enabled = selectedMembers.value.isNotEmpty(),
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(OmazingTheme.colors.accent, OmazingTheme.colors.onAccent),
            shape = RoundedCornerShape(8.dp)
        ) {
            // The button label comes from ChatScreenGroupButtonContent, which is built for the
            // current language and invoked at once.
            ChatScreenGroupButtonContent(language)()
        }
    }
}
