/*
 * Renders the members chosen for an invite as a horizontally scrolling row of active pills, one
 * per member, each labeled with the display name and a cross. Tapping a pill writes a new list
 * without that member into the shared MutableState, so any holder of that state sees the removal
 * and the row recomposes.
 */
package com.gardalio.app

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class InviteMembersChosenChips(
    private val chosen: MutableState<List<MemberProfile>>,
) {
    @Composable
    fun LazyItemScope.InviteMembersChosenChips() {
        Row(
            Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Pills follow list order; an empty list leaves an empty row.
            chosen.value.forEach { p ->
                FilterPill(
                    p.displayName + " ✕",
                    active = true,
                    onClick = remember(chosen, p) {
                        {
                            // Removal matches by id rather than by object, so every entry with
                            // that id is dropped together.
                            chosen.value = chosen.value.filter { it.id != p.id }
                        }
                    },
                )
            }
        }
    }
}
