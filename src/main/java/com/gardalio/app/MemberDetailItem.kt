/*
 * Renders a member's details as a glass card inside a lazy list item: an optional bio, then a row
 * of three equal-width metric tiles for joined meetups, hosted meetups and groups. Each tile's
 * label comes from tx, which picks from five localized strings by language.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.MemberDetailItem(
    detail: MemberDetail,
    language: String,
) {
    GlassCard {
        // A blank or whitespace-only bio is skipped, so the card starts directly with the metric
        // row.
        if (detail.bio.isNotBlank()) {
            Text(detail.bio, color = OmazingTheme.colors.text)
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Each tile has weight 1f, so the three split the row's width evenly after the two 8dp
            // gaps.
            AdminMetric(detail.joinedEvents.toString(), tx(language, "Treffen", "Meetups", "Συναντήσεις", "Встречи", "聚会"), Modifier.weight(1f))
            AdminMetric(detail.hostedEvents.toString(), tx(language, "Gastgeber", "Hosted", "Οικοδεσπότης", "Организовал", "发起"), Modifier.weight(1f))
            AdminMetric(detail.groups.toString(), tx(language, "Gruppen", "Groups", "Ομάδες", "Группы", "群组"), Modifier.weight(1f))
        }
    }
}
