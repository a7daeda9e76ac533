/*
 * Adds one lazy-list entry for sharing the event through other apps: a bold title, a muted hint
 * and a full-width outlined button. A click hands the context, event and language to shareEvent.
 * Texts are picked through tx from five translations, and colors come from OmazingTheme.colors.
 */
package com.gardalio.app

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Eintrag "Über andere Apps teilen" im Einladen-Sheet. */
internal fun androidx.compose.foundation.lazy.LazyListScope.InviteMembersSheetItem(
    language: String,
    context: Context,
    event: CyprusEvent,
) {
    // A single item without a key, placed after whatever entries the caller added before this
    // call.
    item {
            // The 6.dp spacing separates title, hint and button.
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(tx(language, "Über andere Apps teilen", "Share via other apps", "Κοινοποίηση μέσω άλλων εφαρμογών", "Поделиться через другие приложения", "通过其他应用分享"), color = OmazingTheme.colors.text, fontWeight = FontWeight.SemiBold)
                Text(tx(language, "WhatsApp, Telegram, SMS, E-Mail … mit Link zum Treffen.", "WhatsApp, Telegram, SMS, email … with a link to the meetup.", "WhatsApp, Telegram, SMS, email … με σύνδεσμο στη συνάντηση.", "WhatsApp, Telegram, SMS, email … со ссылкой на встречу.", "WhatsApp、Telegram、短信、邮件……附聚会链接。"), color = OmazingTheme.colors.textMuted, fontSize = 12.sp)
                // Each tap calls shareEvent again; nothing here disables the button or tracks
                // whether sharing happened.
                OutlinedButton(
                    onClick = { shareEvent(context, event, language) },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(8.dp),
                    border = BorderStroke(1.dp, OmazingTheme.colors.line),
                ) {
                    // With a null contentDescription, accessibility services skip the icon and
                    // read the text beside it.
                    Icon(Icons.Filled.Share, contentDescription = null)
                    // The two leading spaces put a gap between the icon and the text.
                    Text("  " + tx(language, "Einladung teilen", "Share invite", "Κοινοποίηση πρόσκλησης", "Поделиться приглашением", "分享邀请"))
                }
            }
        }
}
