/*
 * Renders the invite button's content, showing a small spinner while a send is in progress and
 * otherwise a localized label with the number of chosen members.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class InviteMembersSheetButtonLabel(private val language: String, private val sending: MutableState<Boolean>, private val chosen: MutableState<List<MemberProfile>>) {

    @Composable
    operator fun invoke() {

        // Both states are read during composition, so the label follows the current selection; for
        // example, three chosen members produce "Send invitations (3)".
        if (sending.value) CircularProgressIndicator(modifier = (Modifier.size(18.dp)), strokeWidth = (2.dp), color = (OmazingTheme.colors.onAccent))             else Text(tx(language, "Einladung senden", "Send invitations", "Αποστολη προσκλησεων", "Отправить приглашения", "发送邀请") + " (" + chosen.value.size + ")", fontWeight = (FontWeight.SemiBold)) 

    }
}
