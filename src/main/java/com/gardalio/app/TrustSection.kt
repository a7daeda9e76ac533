/*
 * Shows a read-only trust summary for one user: three metrics taken from the UserProfile, a note,
 * and a button. The button fetches and recomputes nothing. It only writes a fixed message into the
 * caller's profileStatus state, and the label is shown by CheckStatusLabel.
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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class TrustSection(
    private val language: String,
    private val profileStatus: MutableState<String>,
    private val user: UserProfile,
    ) {
        @Composable
        fun ColumnScope.Content() {
            Text(tx(language, "Trust & Verifizierung", "Trust & verification", "Trust & επαλήθευση", "Доверие и верификация", "信任与认证"), fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            // Each metric gets weight(1f), so the three split the row width equally after the 8 dp
            // gaps. Top alignment keeps their tops level when labels wrap to different heights.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top, modifier = Modifier.fillMaxWidth()) {
                AdminMetric(user.trustScore.toString(), tx(language, "Vertrauenspunkte", "Trust points", "Πόντοι εμπιστοσύνης", "Очки доверия", "信任分"), Modifier.weight(1f))
                // The Boolean verified selects one of two tx strings, while the trust score above
                // is shown through toString unchanged.
                AdminMetric(if (user.verified) tx(language, "Ja", "Yes", "Ναι", "Да", "是") else tx(language, "Nein", "No", "Όχι", "Нет", "否"), tx(language, "Geprüft", "Verified", "Επαληθευμένο", "Проверен", "认证"), Modifier.weight(1f))
                // The role value is shown raw, and its caption is the fixed string "Role", unlike
                // the other two metrics, which go through tx.
                AdminMetric(user.role, "Role", Modifier.weight(1f))
            }
            Text(
                tx(
                    language,
                    "Trust steigt durch echte Teilnahme, Check-ins und saubere Moderation.",
                    "Trust grows through real attendance, check-ins and moderation.",
                    "Το trust ανεβαίνει με πραγματική συμμετοχή, check-ins και moderation.",
                    "Trust растет через реальные встречи, check-in и модерацию.",
                    "信任分来自真实参与、签到和审核。"
                ),
                color = OmazingTheme.colors.textMuted
            )
            // Each click assigns the same text for the current language, whatever the user's score
            // or verified flag.
            OutlinedButton(
                onClick = {
                    profileStatus.value = tx(
                        language,
                        "Trust-Status geprueft.",
                        "Trust status checked.",
                        "Trust status ελέγχθηκε.",
                        "Trust-статус проверен.",
                        "信任状态已检查。"
                    )
                },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
                border = BorderStroke(1.dp, OmazingTheme.colors.line)
            ) {
                // with brings the label instance into scope, so its RowScope extension Content can
                // run inside the button's RowScope content lambda.
                with(CheckStatusLabel(language = language)) { Content() }
            }
        }
    }
