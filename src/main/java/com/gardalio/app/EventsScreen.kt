package com.gardalio.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/**
 * The meetups section: the upcoming or the past meetups as cards, or the create wizard. A
 * requested [action] ("create" or "past") runs once and is then handed back through
 * [onActionHandled]; a [venuePrefill] opens the wizard at that venue.
 */
@Composable
internal fun EventsScreen(
    events: List<CyprusEvent>,
    user: UserProfile,
    language: String,
    onCreateEvent: (String, String, String, String, String, String, Double?, Double?, Int, String, String, String, Int, Int, String, String, String, String, (CyprusEvent?, String?) -> Unit) -> Unit,
    onOpen: (TileDetail) -> Unit,
    onEventSaved: (CyprusEvent) -> Unit,
    onHome: () -> Unit,
    onFavoriteEvent: suspend (String) -> CyprusEvent,
    onUnfavoriteEvent: suspend (String) -> String,
    venuePrefill: CyprusPlace?,
    action: Pair<String, Long>?,
    onActionHandled: () -> Unit
) {
    val scope = rememberCoroutineScope()
    val extraApi = LocalExtraApi.current
    val showCreate = remember { mutableStateOf(false) }
    val showPast = remember { mutableStateOf(false) }
    // The last favourite or invite result.
    val status = remember { mutableStateOf("") }
    val inviteFor = remember { mutableStateOf<CyprusEvent?>(null) }
    LaunchedEffect(action) {
        when (action?.first) {
            "create" -> showCreate.value = true
            "past" -> { showCreate.value = false; showPast.value = true }
        }
        if (action != null) onActionHandled()
    }
    // A prefill counts as handled too, so the root may clear it with the action.
    LaunchedEffect(venuePrefill) { if (venuePrefill != null) { showCreate.value = true; onActionHandled() } }
    // Inviting after a create closes the wizard; the sheet opens over the list.
    LaunchedEffect(inviteFor.value) { if (inviteFor.value != null) showCreate.value = false }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        if (showCreate.value) {
            CreateEventPanel(events, user, language, venuePrefill, onCreateEvent, { showCreate.value = false }, onEventSaved, onHome, inviteFor)
        } else {
            Button(
                onClick = { showCreate.value = true },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = OmazingTheme.colors.accent, contentColor = OmazingTheme.colors.onAccent)
            ) { CreateEventLabel(language) }
            ChoiceRow(
                listOf(
                    "upcoming" to tx(language, "Kommende", "Upcoming", "Επερχόμενες", "Предстоящие", "即将举行"),
                    "past" to tx(language, "Vergangene", "Past", "Παλαιότερες", "Прошедшие", "已结束")
                ),
                if (showPast.value) "past" else "upcoming"
            ) { showPast.value = it == "past" }
            if (status.value.isNotBlank()) Text(status.value, color = OmazingTheme.colors.textMuted)
            // The server lists by start time; past meetups show the latest first.
            val shown = events.filter { it.hasStarted == showPast.value }.let { if (showPast.value) it.reversed() else it }
            if (shown.isEmpty()) {
                Text(
                    if (showPast.value) tx(language, "Noch keine vergangenen Treffen.", "No past meetups yet.", "Δεν υπάρχουν ακόμη παλαιότερες συναντήσεις.", "Прошедших встреч пока нет.", "还没有已结束的聚会。")
                    else tx(language, "Gerade keine Treffen. Erstelle das erste!", "No meetups right now. Create the first one!", "Καμία συνάντηση τώρα. Δημιούργησε την πρώτη!", "Сейчас нет встреч. Создайте первую!", "目前没有聚会。创建第一个吧！"),
                    color = OmazingTheme.colors.textMuted
                )
            }
            shown.forEach { event ->
                EventCard(
                    event = event,
                    language = language,
                    onClick = { onOpen(TileDetail(event.title, event.description, "Event", event.city, event)) },
                    onFavorite = { scope.launch { HomeFavoriteAction(event, onUnfavoriteEvent, language, onFavoriteEvent, status).invoke() } }
                )
            }
        }
    }
    inviteFor.value?.let { event ->
        InviteMembersSheet(extraApi, event, language, onInvited = { status.value = it }, onDismiss = { inviteFor.value = null })
    }
}
