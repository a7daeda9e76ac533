/*
 * Shows a member's profile metrics as one row of three equal-width tiles inside a lazy list item:
 * trust score, number of shared events, and verification status.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.MemberProfileMetrics(
    member: MemberProfile,
    language: String,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        AdminMetric(member.trustScore.toString(), tx(language, "Vertrauenspunkte", "Trust points", "Πόντοι εμπιστοσύνης", "Очки доверия", "信任分"), Modifier.weight(1f))
        // A count of zero or less shows "-" instead of a number, so 0 shows "-" and 3 shows "3".
        AdminMetric(if (member.sharedEvents > 0) member.sharedEvents.toString() else "-", tx(language, "Gemeinsam", "Shared", "Κοινά", "Общие", "共同"), Modifier.weight(1f))
        // The verified flag becomes localized text, "Yes" or "Open" in English, instead of a
        // number.
        AdminMetric(
            if (member.verified) tx(language, "Ja", "Yes", "Ναι", "Да", "是") else tx(language, "Offen", "Open", "Ανοιχτό", "Открыто", "未认证"),
            tx(language, "Geprüft", "Verified", "Verified", "Проверен", "认证"),
            Modifier.weight(1f),
        )
    }
}
