/*
 * Renders the detail page for a tile. A tile without a meetup gets only its title and summary; a
 * meetup gets a stack of cards, and the note form follows in both cases. All screen state lives in
 * remembered holders keyed by the meetup id (or the title) and is passed down into the section
 * classes, which write back into it. shown holds the current copy of the meetup and is replaced
 * whenever a callback returns an updated one. The caller's callbacks are adapted into the shapes
 * the sections expect, and the share sheet, delete dialog and invite sheet are drawn after the
 * main column, each gated by its own flag and a non-null meetup.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.ensureActive

/**
 * Detail of a tile; for a meetup: hero with join/decline, who is coming, check-in and report,
 * the host's edit form, more details, and the note form every tile has.
 *
 * onUpdateEvent is the update call of the edit form; the event shown here is replaced through
 * the local setShown by every join, decline, check-in, image change and saved edit.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun TileDetailScreen(
    user: UserProfile,
    language: String,
    tile: TileDetail,
    onSave: (TileDetail, String, String, String, String, (String?) -> Unit) -> Unit,
    onUpdateEvent: (CyprusEvent, String, String, String, String, String, String, Int, String, String, String, Int, Int, String, String, (CyprusEvent?, String?) -> Unit) -> Unit,
    onEventDeleted: (CyprusEvent, (Boolean, String?) -> Unit) -> Unit,
    onEventJoined: (CyprusEvent, (CyprusEvent?, String?) -> Unit) -> Unit,
    onEventLeft: (CyprusEvent, (CyprusEvent?, String?) -> Unit) -> Unit,
    onEventDeclined: (CyprusEvent, (CyprusEvent?, String?) -> Unit) -> Unit,
    onEventCheckIn: (CyprusEvent, (CyprusEvent?, String?) -> Unit) -> Unit,
    onCreateReport: suspend (String, String, String, String) -> String,
    onLoadEventParticipants: suspend (String) -> List<MemberProfile>,
    onMemberClick: (MemberProfile) -> Unit,
    onEventSaved: (CyprusEvent) -> Unit,
    onBack: () -> Unit,
    onOpenEvents: () -> Unit,
) {
    // Taken from a composition local; used for attendance confirmation and by the invite sheet.
    val extraApi = LocalExtraApi.current
    val context = LocalContext.current
    // Used only by the share sheet's copy-text button.
    val clipboard = LocalClipboardManager.current
    // Scope tied to this composition, handed to the members card and the safety section for their
    // suspending work.
    val scope = rememberCoroutineScope()
    // Keyed on the meetup, so a saved meetup that comes back as a new tile keeps the screen's state.
    val key = tile.event?.id ?: tile.title
    // Starts from the tile's meetup and then goes its own way: a later tile with the same key does
    // not reset it; only writes to shown do.
    val shown = remember(key) { mutableStateOf(tile.event) }
    val note = remember(key) { mutableStateOf("") }
    // City and date feed the note form. The date is the first 10 characters of startsAt, or empty
    // when the tile has no meetup.
    val city = remember(key) { mutableStateOf(tile.city) }
    val date = remember(key) { mutableStateOf(tile.event?.startsAt?.take(10).orEmpty()) }
    // Stores the German key that the note form compares against, so "Teilnehmen" preselects the
    // join mode in every language.
    val contactWish = remember(key) { mutableStateOf("Teilnehmen") }
    val status = remember(key) { mutableStateOf("") }
    // Open flag of the dropdown, shared with TileDetailEventMenu, whose buttons clear it.
    val showEventMenu = remember(key) { mutableStateOf(false) }
    val showShareSheet = remember(key) { mutableStateOf(false) }
    val showInvite = remember(key) { mutableStateOf(false) }
    // Set by participate and read by both the hero and the safety section, so the two show the
    // same busy state.
    val participationBusy = remember(key) { mutableStateOf(false) }
    val participationStatus = remember(key) { mutableStateOf("") }
    val reporting = remember(key) { mutableStateOf(false) }
    val reportStatus = remember(key) { mutableStateOf("") }
    // Null means not loaded yet, not allowed, or the load failed; the members card receives it as
    // it is.
    val participants = remember(key) { mutableStateOf<List<MemberProfile>?>(null) }
    // Both start empty and are only passed on to the members card content.
    val confirmBusy = remember(key) { mutableStateOf("") }
    val confirmStatus = remember(key) { mutableStateOf("") }
    // The host's edit form starts from the meetup as it was opened.
    val opened = tile.event
    // Each edit field copies one property of the meetup as opened. The fallbacks are "public" for
    // visibility, "all" for gender restriction and 0 for both age values.
    val editTitle = remember(key) { mutableStateOf(opened?.title.orEmpty()) }
    val editDescription = remember(key) { mutableStateOf(opened?.description.orEmpty()) }
    val editCategory = remember(key) { mutableStateOf(opened?.category.orEmpty()) }
    val editActivity = remember(key) { mutableStateOf(opened?.activity.orEmpty()) }
    val editLanguage = remember(key) { mutableStateOf(opened?.eventLanguage.orEmpty()) }
    val editVisibility = remember(key) { mutableStateOf(opened?.visibility ?: "public") }
    // Held as text for the input field, so a limit of 20 becomes "20".
    val editMaxParticipants = remember(key) { mutableStateOf(opened?.maxParticipants?.toString().orEmpty()) }
    val editParticipantDetails = remember(key) { mutableStateOf(opened?.participantDetails.orEmpty()) }
    val editGenderRestriction = remember(key) { mutableStateOf(opened?.genderRestriction ?: "all") }
    val editAgeRecommendation = remember(key) { mutableStateOf(opened?.ageRecommendation ?: 0) }
    val editAgeDelta = remember(key) { mutableStateOf(opened?.ageDelta ?: 0) }
    val editDate = remember(key) { mutableStateOf(opened?.startsAt?.take(10).orEmpty()) }
    // The time is the 5 characters after the first 11 of startsAt, so "YYYY-MM-DDTHH:MM:SS" gives
    // "HH:MM". A startsAt of 11 characters or fewer gives an empty time.
    val editTime = remember(key) { mutableStateOf(opened?.startsAt?.drop(11)?.take(5).orEmpty()) }
    val editCity = remember(key) { mutableStateOf(opened?.city.orEmpty()) }
    val editVenue = remember(key) { mutableStateOf(opened?.venue.orEmpty()) }
    // True while a delete (and the edit section's own work) is running.
    val managing = remember(key) { mutableStateOf(false) }
    val manageStatus = remember(key) { mutableStateOf("") }
    // Opens the delete AlertDialog drawn below; EditMeetupSection receives it to raise it.
    val confirmDelete = remember(key) { mutableStateOf(false) }

    // The sections take the result texts as non-null and the reported member as optional.
    val saveNote: (TileDetail, String, String, String, String, (String) -> Unit) -> Unit =
        { detail, text, place, day, wish, done -> onSave(detail, text, place, day, wish) { done(it.orEmpty()) } }
    // Turns a null message from the caller into an empty string for the safety section.
    val checkIn: (CyprusEvent, (CyprusEvent?, String) -> Unit) -> Unit =
        { event, done -> onEventCheckIn(event) { updated, msg -> done(updated, msg.orEmpty()) } }
    // A null member id is sent as an empty string, so a report about the meetup alone still
    // reaches onCreateReport.
    val report: suspend (String, String?, String, String) -> String =
        { eventId, memberId, reason, details -> onCreateReport(eventId, memberId.orEmpty(), reason, details) }
    // Replaces only the local copy; used after check-ins and image changes.
    val setShown: (CyprusEvent) -> Unit = { shown.value = it }
    // After a saved edit, also tells the caller, so it can update the meetup outside this screen.
    val setSaved: (CyprusEvent) -> Unit = { shown.value = it; onEventSaved(it) }

    // Read once per composition. The lambdas built below capture this value, so each one acts on
    // the meetup as it was when drawn.
    val current = shown.value
    // Only members who joined (and the host) get the list; for everybody else it stays null.
    if (current != null) LaunchedEffect(current.id, current.userStatus) {
        // A load cancelled by a newer status (runCatching swallows the cancellation) must not overwrite its list.
        participants.value = runCatching { onLoadEventParticipants(current.id) }.getOrNull().also { ensureActive() }
    }
    // A host is the user whose id matches the meetup's creatorId.
    val isHost = current != null && current.creatorId == user.id
    // Gates inviting, and the members card receives it as well.
    val started = current != null && eventHasStarted(current)
    // The server lets the host and joined members invite; sharing a non-public meetup is for them too.
    val canInvite = current != null && !started && (isHost || current.userStatus == "joined")
    // Anyone may share a public meetup; any other meetup only its host or a joined member. Unlike
    // canInvite, this ignores whether the meetup has started.
    val canShare = current != null && (current.visibility == "public" || isHost || current.userStatus == "joined")
    // Runs a join or decline call from the caller on current. Busy is set before the call and
    // cleared in its callback together with the message. shown is replaced only when an updated
    // meetup comes back, so a failed call keeps the old state on screen.
    val participate: ((CyprusEvent, (CyprusEvent?, String?) -> Unit) -> Unit) -> Unit = { call ->
        if (current != null) {
            participationBusy.value = true
            call(current) { updated, msg ->
                participationBusy.value = false
                participationStatus.value = msg.orEmpty()
                if (updated != null) shown.value = updated
            }
        }
    }

    // One scrolling column holds the header row and every card; the sheets and the dialog sit
    // outside it.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // Back is always available, with or without a meetup.
            TextButton(onClick = onBack) { TileDetailBackLabel(language)(this) }
            Spacer(Modifier.weight(1f))
            if (current != null) {
                // Shortcut for the same invite sheet that the menu's invite button opens.
                if (canInvite) TextButton(onClick = { showInvite.value = true }) { TileDetailInviteLabel(language)(this) }
                Box {
                    TextButton(onClick = { showEventMenu.value = true }) { TileDetailMoreLabel(language)(this) }
                    // Dismissing from outside only clears the flag; no menu action runs.
                    DropdownMenu(expanded = showEventMenu.value, onDismissRequest = { showEventMenu.value = false }) {
                        // Receives the same holders as the note form, so the template action fills
                        // that form's inputs directly.
                        TileDetailEventMenu(canShare, language, showEventMenu, showShareSheet, canInvite, showInvite, current, status, note, city, date)()
                    }
                }
            }
        }
        // Tile without a meetup: only the title and the summary card.
        if (current == null) {
            GlassCard {
                Text(tile.title, color = OmazingTheme.colors.text, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
                TileDetailSummary(language, tile)(this)
            }
        } else {
            GlassCard {
                EventDetailHero(
                    event = current,
                    language = language,
                    imageControls = { TileDetailEventImageControls(current, user, language, report, setShown)(this) },
                    coming = current.userStatus == "joined" || current.userStatus == "waitlisted",
                    busy = participationBusy.value,
                    onComing = { participate(onEventJoined) },
                    declined = current.userStatus == "declined",
                    onDecline = { participate(onEventDeclined) },
                    canShare = canShare,
                    onShare = { showShareSheet.value = true },
                )
            }
            GlassCard {
                // Only the host confirms who attended.
                val onConfirm = if (isHost) ConfirmAttendanceAction(extraApi, current, this, onLoadEventParticipants, participants) else null
                // participants.value is read here, so a newly loaded list recomposes the card.
                EventMembersCardContent(language, participants.value, onConfirm, started, user.id, onMemberClick, scope, confirmBusy, confirmStatus)(this)
            }
            GlassCard {
                // Check-in results come back through checkIn and update the meetup through
                // setShown.
                ParticipationSafetySection(language, current, participationBusy, checkIn, participationStatus, setShown, user, reporting, scope, reportStatus, report)
            }
            // Only the host sees the edit form; setSaved both replaces shown and calls
            // onEventSaved.
            if (isHost) GlassCard {
                with(
                    EditMeetupSection(
                        language, editTitle, editDescription, editCategory, editActivity, editLanguage, user, current, editVisibility,
                        editMaxParticipants, editParticipantDetails, editGenderRestriction, editAgeRecommendation, editAgeDelta, editDate,
                        editTime, managing, onUpdateEvent, editCity, editVenue, manageStatus, setSaved, confirmDelete,
                    )
                ) { Content() }
            }
            // Always shown for a meetup, for hosts and guests alike.
            GlassCard { MoreDetailsSection(language, current, user) }
        }
        GlassCard {
            // Shown for every tile. current may be null here, while tile is always passed.
            with(NoteSection(language, current, note, status, saveNote, tile, city, date, contactWish)) { Content() }
        }
    }

    // Both conditions are required: the flag alone does not draw the sheet once the meetup is
    // gone.
    if (current != null && showShareSheet.value) ModalBottomSheet(
        onDismissRequest = { showShareSheet.value = false },
        containerColor = OmazingTheme.colors.surface,
    ) {
        Column(Modifier.padding(horizontal = 16.dp).padding(bottom = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(current.title, color = OmazingTheme.colors.text, fontWeight = FontWeight.SemiBold)
            Button(
                onClick = { showShareSheet.value = false; shareEvent(context, current, language) },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = OmazingTheme.colors.accent, contentColor = OmazingTheme.colors.onAccent),
            ) { with(TileDetailShareLabel(language)) { invoke() } }
            // Copies the text from eventShareText to the clipboard, then closes the sheet without
            // starting a share.
            OutlinedButton(
                onClick = { clipboard.setText(AnnotatedString(eventShareText(context, current, language))); showShareSheet.value = false },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
            ) { TileDetailCopyTextLabel(language)(this) }
            TextButton(onClick = { showShareSheet.value = false }, modifier = Modifier.fillMaxWidth()) {
                with(TileDetailCancelLabel(language)) { invoke() }
            }
        }
    }
    // Confirming closes the dialog first and marks managing as busy until onEventDeleted answers.
    if (current != null && confirmDelete.value) AlertDialog(
        onDismissRequest = { confirmDelete.value = false },
        title = { Text(tx(language, "Treffen löschen?", "Delete meetup?", "Διαγραφή συνάντησης;", "Удалить встречу?", "删除聚会？")) },
        text = { Text(tx(language, "Das lässt sich nicht rückgängig machen.", "This cannot be undone.", "Δεν αναιρείται.", "Это нельзя отменить.", "此操作无法撤销。")) },
        confirmButton = {
            TextButton(onClick = {
                confirmDelete.value = false
                managing.value = true
                onEventDeleted(current) { deleted, msg ->
                    managing.value = false
                    // The message is shown whether or not the delete succeeded; only a success
                    // leaves for the events list.
                    manageStatus.value = msg.orEmpty()
                    // A deleted meetup leaves the detail.
                    if (deleted) onOpenEvents()
                }
            }) { DeleteLabel(language) }
        },
        dismissButton = { TextButton(onClick = { confirmDelete.value = false }) { CancelLabel(language)(this) } },
    )
    // Whatever message the invite sheet reports lands in the shared status line.
    if (current != null && showInvite.value) InviteMembersSheet(
        api = extraApi,
        event = current,
        language = language,
        onInvited = { status.value = it },
        onDismiss = { showInvite.value = false },
    )
}
