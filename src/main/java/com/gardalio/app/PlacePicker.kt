/*
 * Offers a fixed list of island meeting points as a choice row and reports the pick as a full
 * IslandPlace. The venue name is each place's key: the row shows "venue, city" but selects,
 * matches and returns by venue alone.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

/** Well-known meeting points of the island, with coordinates for the map. */
internal val IslandPlaces = listOf(
    IslandPlace("Limassol", "Molos Promenade", 34.6740, 33.0440),
    IslandPlace("Nicosia", "Eleftheria Square", 35.1707, 33.3613),
    IslandPlace("Larnaca", "Finikoudes Beach", 34.9120, 33.6380),
    IslandPlace("Paphos", "Paphos Harbour", 34.7539, 32.4067),
    IslandPlace("Ayia Napa", "Nissi Beach", 34.9895, 33.9722),
)

/**
 * With no selection the key is blank, so no listed venue is marked as chosen.
 */
@Composable
internal fun PlacePicker(language: String, selected: IslandPlace?, onSelect: (IslandPlace) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(tx(language, "Bekannter Treffpunkt", "Known meeting point", "Γνωστό σημείο συνάντησης", "Известное место встречи", "常用集合地点"), color = OmazingTheme.colors.textMuted)
        // A key that matches no place is dropped without calling onSelect; if two places shared a
        // venue name, the first would always win.
        ChoiceRow(IslandPlaces.map { it.venue to "${it.venue}, ${it.city}" }, selected?.venue.orEmpty()) { venue ->
            IslandPlaces.firstOrNull { it.venue == venue }?.let(onSelect)
        }
    }
}
