/*
 * Lists members who have not yet confirmed, each as a row with an avatar, a name, an optional
 * participation label and an attendance button. Clicking the button launches onConfirmAttendance
 * in the caller's coroutine scope. The caller owns the two MutableState holders passed in, and
 * every row shares them. confirmBusy holds the id of the member being confirmed, or is blank when
 * idle; while it is set, every row's button is disabled. When the call ends, confirmBusy is
 * cleared and confirmStatus receives a translated success or failure message.
 */
package com.gardalio.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
private fun ColumnScope.UnconfirmedMembersColumn(
        unconfirmed: List<MemberProfile>,
        scope: CoroutineScope,
        onConfirmAttendance: suspend (MemberProfile) -> Unit,
        language: String,
        eventStarted: Boolean,
        confirmBusy: MutableState<String>,
        confirmStatus: MutableState<String>,
    ) {
            // One row is emitted per member, in list order; an empty list renders nothing.
            unconfirmed.forEach { member ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Avatar(displayName = member.displayName, avatarUrl = member.avatarUrl)
                    Spacer(Modifier.width(10.dp))
                    // Weight 1f gives the text column all the width left after the avatar and the
                    // button, so a long name is ellipsized instead of pushing the button off the
                    // row.
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Text(
                            text = member.displayName,
                            color = OmazingTheme.colors.text,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                        // A status outside KnownParticipationStates gets no second line, so the
                        // row shows only the name.
                        if (member.participantStatus in KnownParticipationStates) {
                            Text(
                                text = participationLabel(member.participantStatus, language),
                                color = OmazingTheme.colors.textMuted,
                                fontSize = 12.sp,
                            )
                        }
                    }
                    // The enabled flag below needs both a blank confirmBusy and a true
                    // eventStarted. The guard inside onClick checks busy again at click time,
                    // before the member id is stored.
                    OutlinedButton(
                        onClick = {
                            // Only one confirmation may run at a time.
                            if (confirmBusy.value.isNotBlank()) return@OutlinedButton
                            confirmBusy.value = member.id
                            scope.launch {
                                // The try expression yields the status text: either the success
                                // phrase, or the failure phrase plus ": " and apiErrorText. In
                                // English, for example, a failure reads "Confirming failed: "
                                // followed by that error text.
                                val msg = try {
                                    onConfirmAttendance(member)
                                    tx(
                                        language,
                                        "Teilnahme bestätigt.",
                                        "Attendance confirmed.",
                                        "Η συμμετοχή επιβεβαιώθηκε.",
                                        "Участие подтверждено.",
                                        "已确认到场。",
                                    )
                                } catch (e: Exception) {
                                    tx(
                                        language,
                                        "Bestätigen fehlgeschlagen", "Confirming failed",
                                        "Η επιβεβαίωση απέτυχε",
                                        "Не удалось подтвердить",
                                        "确认失败",
                                    ) + ": " + apiErrorText(language, e)
                                } finally {
                                    // This runs on success and on failure alike, so the buttons
                                    // re-enable; without it, one failed call would leave every
                                    // row's button disabled.
                                    confirmBusy.value = ""
                                }
                                confirmStatus.value = msg
                            }
                        },
                        enabled = confirmBusy.value.isBlank() && eventStarted,
                        shape = RoundedCornerShape(8.dp),
                        border = BorderStroke(1.dp, OmazingTheme.colors.line),
                    ) { Text(tx(language, "War da", "Attended", "Ήρθε", "Был(а)", "到场"), fontSize = 12.sp) }
                }
            }
    }
