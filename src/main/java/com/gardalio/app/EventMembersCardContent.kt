/*
 * Draws the "who is coming" part of an event card: a heading, then a notice if the participant
 * list is withheld or empty, otherwise a grid of up to twelve avatar tiles, an expandable full
 * list and a section for confirming attendance. Constructor values are read each time the instance
 * is invoked inside a card column. The two MutableState values come from outside, so they keep
 * their values across recompositions of this content. A confirm tap puts the member id into
 * confirmBusy, runs onConfirmAttendance in the given scope, writes any failure message into
 * confirmStatus and then empties confirmBusy.
 */
package com.gardalio.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds everything the participant section needs. participants is null when the list may not be
 * shown. confirmBusy is empty while no confirmation is running and otherwise holds the id of the
 * member being confirmed. confirmStatus is shown under the section whenever it is not blank.
 */
internal class EventMembersCardContent(
    private val language: String,
    private val participants: List<MemberProfile>?,
    private val onConfirmAttendance: (suspend (MemberProfile) -> Unit)?,
    private val eventStarted: Boolean,
    private val currentUserId: String?,
    private val onOpenMember: (MemberProfile) -> Unit,
    private val scope: CoroutineScope,
    private val confirmBusy: MutableState<String>,
    private val confirmStatus: MutableState<String>,
) {
    @Composable
    operator fun invoke(
        cardScope: ColumnScope,
    ) {
        Text(
            tx(
                language,
                "Wer kommt",
                "Who is coming",
                "Ποιοι έρχονται",
                "Кто придёт",
                "谁会来",
            ),
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
        )
        // A null list means the viewer may not see participants, so the function returns early and
        // the grid, the full list and the confirmation section are all skipped.
        if (participants == null) {
            Text(
                tx(
                    language,
                    "Die Teilnehmerliste sehen nur Leute, die selbst dabei sind.",
                    "Only people who joined can see the participant list.",
                    "Η λίστα βλέπουν μόνο όσοι συμμετέχουν.",
                    "Список участников видят только участники.",
                    "只有参与者才能看到参与者名单。",
                ),
                color = OmazingTheme.colors.textMuted,
            )
            return
        }
        // An empty list also returns early, so the code below can assume at least one participant.
        if (participants.isEmpty()) {
            Text(
                tx(
                    language,
                    "Noch niemand zugesagt.",
                    "Nobody joined yet.",
                    "Κανείς ακόμη.",
                    "Пока никого.",
                    "还没有人加入。",
                ),
                color = OmazingTheme.colors.textMuted,
            )
            return
        }
        // Shared by the overflow tile and the expand button; remembered at this position, so it
        // resets to collapsed when the section leaves composition.
        var expanded by remember { mutableStateOf(false) }
        // Keeps the grid at no more than twelve tiles, or three rows of four. With 12 participants
        // the limit is 12, all are shown and extraCount is 0. With 13 the limit is 11, so 11
        // avatars plus one "+2" tile still make twelve.
        val compactLimit = if (participants.size > 12) 11 else 12
        val previewParticipants = participants.take(compactLimit)
        // Zero whenever everyone fits, which also hides the overflow tile and the expand button.
        val extraCount = participants.size - previewParticipants.size
        Spacer(Modifier.height(8.dp))
        // A null tile stands for the participants that did not fit into the preview.
        val tiles: List<MemberProfile?> = previewParticipants + if (extraCount > 0) listOf(null) else emptyList()
        // Rows of four tiles; only the last row can be shorter.
        tiles.chunked(4).forEach { tileRow ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                tileRow.forEach { profile ->
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(10.dp))
                            .clickable {
                                // The overflow tile toggles the full list. A tap on the viewer's
                                // own tile does nothing, and any other tile opens that member.
                                if (profile == null) {
                                    expanded = !expanded
                                } else if (profile.id != currentUserId) {
                                    onOpenMember(profile)
                                }
                            }
                            .padding(vertical = 6.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        if (profile == null) {
                            Box(
                                modifier = Modifier
                                    .size(52.dp)
                                    .clip(CircleShape)
                                    .background(OmazingTheme.colors.accentAltQuiet),
                                contentAlignment = Alignment.Center,
                            ) {
                                Text("+$extraCount", fontWeight = FontWeight.SemiBold, color = OmazingTheme.colors.text)
                            }
                        } else {
                            // Same 52 dp size as the overflow circle, so every tile lines up.
                            Avatar(profile.displayName, profile.avatarUrl, size = 52.dp)
                        }
                        Spacer(Modifier.height(4.dp))
                        // Label priority: the overflow tile reads "more", the viewer's tile reads
                        // "You", a confirmed member gets a check mark, and otherwise the first
                        // word of the name is used. For example, "Anna Maria" becomes "Anna", and
                        // a name without a space is kept whole.
                        Text(
                            when {
                                profile == null -> tx(
                                    language,
                                    "mehr",
                                    "more",
                                    "περισσότερα",
                                    "ещё",
                                    "更多",
                                )
                                profile.id == currentUserId ->
                                    tx(language, "Du", "You", "Εσύ", "Ты", "你")
                                profile.attendanceConfirmed ->
                                    "✓ ${profile.displayName.substringBefore(' ')}"
                                else -> profile.displayName.substringBefore(' ')
                            },
                            color = OmazingTheme.colors.text,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.SemiBold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        // The safe call makes the overflow tile compare null against "waitlisted",
                        // so it never gets the waitlist line.
                        if (profile?.participantStatus == "waitlisted") {
                            Text(
                                tx(language, "Warteliste", "Waitlist", "Αναμονή", "Ожидание", "候补"),
                                color = OmazingTheme.colors.textMuted,
                                fontSize = 10.sp,
                            )
                        }
                    }
                }
                // Fills a short last row with weighted spacers so its tiles keep the same width as
                // full rows. For example, 6 participants give a second row of 2 tiles plus 2
                // spacers.
                repeat(4 - tileRow.size) {
                    Spacer(modifier = Modifier.weight(1f))
                }
            }
        }
        // Shown only when some participants are hidden from the grid; it flips the same state as
        // the overflow tile.
        if (extraCount > 0) {
            TextButton(onClick = { expanded = !expanded }) {
                Text(
                    if (expanded) tx(language, "weniger", "less", "λιγότερα", "меньше", "收起")
                    else tx(language, "ausklappen", "expand", "άνοιγμα", "развернуть", "展开"),
                )
            }
        }
        // The expanded list shows every participant, including the ones already in the grid, with
        // the same rule that the viewer's own row does not open.
        if (expanded && extraCount > 0) {
            participants.forEach { profile ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(10.dp))
                        .clickable {
                            if (profile.id != currentUserId) {
                                onOpenMember(profile)
                            }
                        }
                        .padding(vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Avatar(profile.displayName, profile.avatarUrl)
                    Spacer(Modifier.width(10.dp))
                    Column(modifier = Modifier.weight(1f)) {
                        Text(profile.displayName, color = OmazingTheme.colors.text, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        // The status line is added only for states listed in
                        // KnownParticipationStates, and " · confirmed" is appended to it for
                        // confirmed members.
                        if (profile.participantStatus in KnownParticipationStates) {
                            Text(
                                participationLabel(profile.participantStatus, language) +
                                    if (profile.attendanceConfirmed)
                                        " · " + tx(language, "bestätigt", "confirmed", "επιβεβαιώθηκε", "подтверждено", "已确认")
                                    else "",
                                color = OmazingTheme.colors.textMuted,
                                fontSize = 12.sp,
                            )
                        }
                    }
                }
            }
        }
        // Members who still need confirming: not yet confirmed, not the viewer, and with status
        // exactly "joined", so waitlisted members are left out.
        val unconfirmed = participants.filter {
            !it.attendanceConfirmed && it.id != currentUserId && it.participantStatus == "joined"
        }
        // The section appears only when a confirm callback exists and someone is left to confirm.
        // It starts open once the event has started, and its subtitle shows how many are still
        // open.
        if (onConfirmAttendance != null && unconfirmed.isNotEmpty()) {
            Spacer(Modifier.height(4.dp))
            Collapsible(
                tx(
                    language,
                    "Wer war da? Bestätigen",
                    "Who attended? Confirm",
                    "Ποιος ήρθε; Επιβεβαίωση",
                    "Кто был? Подтвердить",
                    "谁到场了？确认",
                ),
                initiallyExpanded = eventStarted,
                subtitle = "${unconfirmed.size} " + tx(language, "offen", "open", "ανοιχτά", "открыто", "待确认"),
            ) {
                unconfirmed.forEach { profile ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            profile.displayName,
                            color = OmazingTheme.colors.text,
                            modifier = Modifier.weight(1f),
                            maxLines = 1,
                            softWrap = false,
                            overflow = TextOverflow.Ellipsis,
                        )
                        // A single busy value covers all rows, so while one confirmation runs
                        // every confirm button is disabled, and before the event starts none can
                        // be pressed.
                        TextButton(
                            enabled = eventStarted && confirmBusy.value.isEmpty(),
                            onClick = {
                                confirmBusy.value = profile.id
                                scope.launch {
                                    // A thrown failure is turned into a status message, using the
                                    // exception message or a localized fallback when it has none.
                                    runCatching { onConfirmAttendance(profile) }
                                        .onFailure {
                                            confirmStatus.value = it.message
                                                ?: tx(language, "Bestätigung fehlgeschlagen", "Could not confirm", "Αποτυχία επιβεβαίωσης", "Не удалось подтвердить", "确认失败")
                                        }
                                    // Runs after both success and failure, so the buttons are
                                    // enabled again. A success does not touch confirmStatus, so an
                                    // earlier error message stays on screen.
                                    confirmBusy.value = ""
                                }
                            },
                        ) { Text(if (confirmBusy.value == profile.id) "…" else tx(language, "bestätigen", "confirm", "επιβεβαίωση", "подтвердить", "确认")) }
                    }
                }
            }
        }
        // Shown for as long as the caller's state holds non-blank text, and this code never clears
        // it.
        if (confirmStatus.value.isNotBlank()) {
            Text(confirmStatus.value, color = OmazingTheme.colors.accent, fontSize = 12.sp)
        }
    }
}
