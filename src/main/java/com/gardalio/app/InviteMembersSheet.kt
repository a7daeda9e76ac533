/*
 * Loads invite candidates for one event and lets the member pick up to 30 of them. Sending is
 * handed to a separate column content helper. All selection and status state is keyed on event.id,
 * so opening the sheet for another event starts empty. The candidate search runs again whenever
 * reloadTick changes, and the send helper receives reloadTick along with the other holders.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Sheet for inviting members to a meetup: candidates from the member search for this event, the
 * chosen ones as chips, the send button pinned below. Used by the event detail and after creating
 * a meetup. Without an api the list stays empty and sending is off.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun InviteMembersSheet(
    api: ExtraApi?,
    event: CyprusEvent,
    language: String,
    onInvited: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The same limit goes to both the candidate rows and the send controls.
    val maxInvites = 30
    val chosen = remember(event.id) { mutableStateOf(emptyList<MemberProfile>()) }
    val results = remember(event.id) { mutableStateOf(emptyList<MemberProfile>()) }
    val loading = remember(event.id) { mutableStateOf(true) }
    val sending = remember(event.id) { mutableStateOf(false) }
    val status = remember(event.id) { mutableStateOf("") }
    val statusIsError = remember(event.id) { mutableStateOf(false) }
    val reloadTick = remember(event.id) { mutableStateOf(0) }
    // Reloaded after each successful send, which bumps reloadTick.
    LaunchedEffect(event.id, reloadTick.value) {
        // Earlier results stay visible during a reload, because the loading text replaces only an
        // empty list.
        loading.value = true
        try {
            // Without an api the search is skipped, loading ends and the empty text shows.
            if (api != null) results.value = api.searchMembers(MemberSearch(forEvent = event.id))
        } catch (e: Exception) {
            statusIsError.value = true
            status.value = apiErrorText(language, e)
        } finally {
            loading.value = false
        }
    }
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = OmazingTheme.colors.surface) {
        Column(Modifier.padding(horizontal = 16.dp).padding(bottom = 16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(tx(language, "Leute einladen", "Invite people", "Πρόσκληση ατόμων", "Пригласить людей", "邀请他人"), color = OmazingTheme.colors.text, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            Text(event.title, color = OmazingTheme.colors.textMuted, maxLines = 1)
            // weight with fill = false lets the list shrink to its content while still leaving
            // room for the send controls below it.
            LazyColumn(Modifier.weight(1f, fill = false), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                item { with(InviteMembersChosenChips(chosen)) { InviteMembersChosenChips() } }
                when {
                    loading.value && results.value.isEmpty() -> item { with(InviteMembersLoadingText(language)) { InviteMembersLoadingText() } }
                    results.value.isEmpty() -> item { with(InviteMembersEmptyText(language)) { InviteMembersEmptyText() } }
                    else -> items(results.value.size) { index -> InviteMemberItem(index, chosen, results, maxInvites, language) }
                }
                InviteMembersSheetItem(language, context, event)
            }
            // Invoked with this Column's scope, so its content is laid out below the list.
            InviteMembersSheetColumnContent(api, chosen, sending, scope, event, statusIsError, status, language, onInvited, reloadTick, maxInvites)(this)
        }
    }
}
