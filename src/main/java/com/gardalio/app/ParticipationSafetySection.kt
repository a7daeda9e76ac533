/*
 * Renders the attendance and safety part of an event's detail column: status badges, a check-in
 * button and a report form. Busy flags and status messages are passed in as MutableState and are
 * owned by the caller. Results go back through callbacks: onCheckInEvent reports the outcome,
 * onEventUpdated receives a changed event, and the suspend onCreateReport is launched in the
 * caller's scope. Only the report sheet's open flag and its reason text are kept locally.
 */
package com.gardalio.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun ColumnScope.ParticipationSafetySection(
    language: String,
    current: CyprusEvent,
    participationBusy: MutableState<Boolean>,
    onCheckInEvent: (CyprusEvent, (CyprusEvent?, String) -> Unit) -> Unit,
    participationStatus: MutableState<String>,
    onEventUpdated: (CyprusEvent) -> Unit,
    user: UserProfile,
    reporting: MutableState<Boolean>,
    scope: CoroutineScope,
    reportStatus: MutableState<String>,
    onCreateReport: suspend (String, String?, String, String) -> String,
) {
    // tx takes the language plus one string each in German, English, Greek, Russian and Chinese,
    // in that order.
    Text(tx(language, "Teilnahme & Sicherheit", "Attendance & safety", "Συμμετοχή & ασφάλεια", "Участие и безопасность", "参与与安全"), fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
    // Badges are added in a fixed order, and each one is optional. For example, status "joined"
    // with three waitlisted people and no check-in gives two badges: the participation label and
    // "Waitlist: 3".
    val statusBadges = buildList {
        if (current.userStatus in KnownParticipationStates) add(participationLabel(current.userStatus, language))
        if (current.waitlistCount > 0) add("${tx(language, "Warteliste", "Waitlist", "Λίστα", "Очередь", "候补")}: ${current.waitlistCount}")
        if (current.checkedIn) add(tx(language, "Eingecheckt", "Checked in", "Check-in", "Отмечен", "已签到"))
    }
    // When no badge applies, the Row is left out entirely, so no empty row takes up space.
    if (statusBadges.isNotEmpty()) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
            statusBadges.forEach { badge -> Badge(badge) }
        }
    }
    // Check-in Self-Tracking
    if (current.userStatus == "joined" && !current.checkedIn && isCheckInWindow(current)) {
        // Shown only to joined users who have not checked in, inside the check-in window. The busy
        // flag is set before the call and cleared in its completion lambda, so the disabled button
        // blocks a second parallel check-in.
        OutlinedButton(
            onClick = {
                participationBusy.value = true
                onCheckInEvent(current) { updated, msg ->
                    participationBusy.value = false
                    // The message is stored whatever the outcome, but the event is only propagated
                    // when the callback returns a non-null one. On a null result the shown event
                    // stays unchanged.
                    participationStatus.value = msg
                    if (updated != null) onEventUpdated(updated)
                }
            },
            enabled = !participationBusy.value,
            shape = RoundedCornerShape(8.dp),
            border = BorderStroke(1.dp, OmazingTheme.colors.line),
        ) { CheckInLabel(language) }
    }

    // Safety-Reporting
    val reportSheetOpen = remember(current.id) { mutableStateOf(false) }
    // Both values are keyed on current.id. Opening another event resets the sheet to closed with
    // an empty reason, while recomposition for the same event keeps them.
    val reportReason = remember(current.id) { mutableStateOf("") }
    // The creator of an event gets no report toggle.
    if (current.creatorId != user.id) {
        TextButton(onClick = { reportSheetOpen.value = !reportSheetOpen.value }) {
            ReportButtonLabel(language, reportSheetOpen)
        }
    }
    if (reportSheetOpen.value) {
        Text(tx(language, "Stimmt etwas nicht? Das Team schaut sich das Treffen an.", "Something wrong? The team will review this meetup.", "Κάτι δεν πάει καλά; Η ομάδα θα το ελέγξει.", "Что-то не так? Команда проверит встречу.", "有问题？团队会审核此聚会。"),
            color = OmazingTheme.colors.textMuted, fontSize = 13.sp)
        GlassTextField(tx(language, "Was ist los? (freiwillig)", "What's wrong? (optional)", "Τι συμβαίνει; (προαιρετικό)", "Что случилось? (необязательно)", "发生了什么？（可选）"), reportReason.value) { reportReason.value = it }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // reporting is set synchronously, before the coroutine starts, so the send button
            // disables at once. submitReport receives the reason, sheet, busy and status states.
            OutlinedButton(
                onClick = {
                    reporting.value = true
                    scope.launch { submitReport(onCreateReport, current, language, reportReason, reportSheetOpen, reporting, reportStatus) }
                },
                enabled = !reporting.value,
                shape = RoundedCornerShape(8.dp),
                border = BorderStroke(1.dp, OmazingTheme.colors.danger),
            ) { with(ReportSendLabel(language)) { ReportSendLabel() } }
            // Cancel only closes the sheet, so the typed reason stays until the event id changes.
            TextButton(onClick = { reportSheetOpen.value = false }) { with(TileDetailCancelLabel(language)) { invoke() } }
        }
    }
    // Each message stays visible until its state becomes blank again.
    if (participationStatus.value.isNotBlank()) {
        Text(participationStatus.value, color = OmazingTheme.colors.accent)
    }
    if (reportStatus.value.isNotBlank()) {
        // The colour depends on the text prefix, not the language. Only text starting with
        // "Meldung fehl" is shown in the danger colour; any other message uses the accent colour.
        val reportMsg = reportStatus.value
        Text(
            reportMsg,
            color = if (reportMsg.startsWith("Meldung fehl")) OmazingTheme.colors.danger else OmazingTheme.colors.accent,
        )
    }
}
