/*
 * Builds the invite sheet's action column, made up of a send button, an optional status line and a
 * notice about the invite limit. Pressing the button collects the chosen member ids, sets sending
 * to true and launches inviteMembersSend in the supplied coroutine scope. That call receives the
 * same status, error flag, selection, reloadTick and sending state holders that this column reads
 * to draw itself.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class InviteMembersSheetColumnContent(private val api: ExtraApi?, private val chosen: MutableState<List<MemberProfile>>, private val sending: MutableState<Boolean>, private val scope: CoroutineScope, private val event: CyprusEvent, private val statusIsError: MutableState<Boolean>, private val status: MutableState<String>, private val language: String, private val onInvited: (String) -> Unit, private val reloadTick: MutableState<Int>, private val maxInvites: Int) {

    @Composable
    operator fun invoke(columnScope: ColumnScope) {

        Column(horizontalAlignment = (Alignment.Start), verticalArrangement = (Arrangement.spacedBy(6.dp)), modifier = (Modifier)) {
            // The button is disabled when nothing is chosen, during a send, or when there is no
            // api, so a second launch cannot start while one is running.
            val canInvite = ((chosen.value.isNotEmpty() && !sending.value) && (api != null))
            Button(onClick = {
                if (api != null) {
                    // The api and empty checks are repeated because onClick runs later than
                    // canInvite was computed. Only the first maxInvites ids are sent, so if
                    // maxInvites were 5 and 8 members were chosen, 5 ids would go out.
                    val ids = chosen.value.map { it.id }.take(maxInvites)
                    if (ids.isNotEmpty()) {
                        // This is set before launching so that the button disables and the spinner
                        // appears on the next recomposition. Nothing in this column sets it back
                        // to false.
                        sending.value = true
                        scope.launch(block = { inviteMembersSend(api, event, ids, language, onInvited, statusIsError, status, chosen, reloadTick, sending) })
                    }
                }
            }, modifier = (Modifier.fillMaxWidth()), enabled = (canInvite), colors = (ButtonDefaults.buttonColors(containerColor = (OmazingTheme.colors.accent), contentColor = (OmazingTheme.colors.onAccent))), shape = (RoundedCornerShape(8.dp)) ) {
                InviteMembersSheetButtonLabel(language, sending, chosen)()
            }
            // The status line appears only when status holds non-blank text, and statusIsError
            // chooses between the danger and success colours.
            if (status.value.isNotBlank())             Text(text = (status.value), color = (if (statusIsError.value) {
                OmazingTheme.colors.danger
            } else {
                OmazingTheme.colors.success
            }), fontWeight = (FontWeight.Medium)) 
            // The notice appears as soon as the selection size reaches maxInvites or goes beyond
            // it.
            if (chosen.value.size >= maxInvites)             Text(text = tx(language, "Höchstens 30 Personen auf einmal einladen.", "Invite at most 30 people at once.", "Πρόσκληση έως 30 ατόμων τη φορά.", "Не больше 30 человек за раз.", "每次最多邀请 30 人。"), fontSize = (12.sp), color = (OmazingTheme.colors.textMuted)) 

        }

    }
}
