/*
 * Renders one row of the invite picker: it reads the profile at index from results and shows it as
 * checked when chosen holds a profile with the same id. Tapping anywhere on the row writes a new
 * list into chosen, so the caller that owns both MutableState objects sees the change and every
 * row recomposes from it. The checkbox only displays state, leaving the row as the single click
 * target.
 */
package com.gardalio.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun LazyItemScope.InviteMemberItem(
    index: Int,
    chosen: MutableState<List<MemberProfile>>,
    results: MutableState<List<MemberProfile>>,
    maxInvites: Int,
    language: String
) {
    // index must lie within results.value, or this lookup throws.
    val profile = results.value[index]
    // Matching by id, not object equality, keeps a reloaded copy of the same member checked.
    val selected = chosen.value.any { member -> member.id == profile.id }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .clickable {
                // Toggle selection; new members are only added while below the invite limit
                chosen.value = if (selected)
                    // Removes every entry carrying this id, not just the first.
                    chosen.value.filterNot { member -> member.id == profile.id }
                else if (chosen.value.size < maxInvites)
                    // With maxInvites 3 and two chosen, the profile is appended; with three chosen
                    // the list stays as it is and the tap does nothing.
                    chosen.value + profile
                else
                    chosen.value
            }
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A null onCheckedChange leaves the box without its own click handling, so taps reach the
        // row's clickable.
        Checkbox(checked = selected, onCheckedChange = null)
        Avatar(profile.displayName, profile.avatarUrl, size = 38.dp)
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // listOfNotNull drops a missing age, so no trailing comma appears; with age 29 the
            // line reads as the name followed by ", 29".
            Text(
                text = listOfNotNull(
                    profile.displayName,
                    profile.age?.toString()
                ).joinToString(", "),
                color = OmazingTheme.colors.text,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Text(
                text = memberSubtitle(profile.profileType, profile.city, language),
                color = OmazingTheme.colors.textMuted,
                fontSize = 12.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}
