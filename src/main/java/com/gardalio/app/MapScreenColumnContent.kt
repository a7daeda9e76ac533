/*
 * Draws the top of the map screen: a heading, a note on private meetup locations, a region picker
 * and a row of three figures. The picker writes to shared state holders that the caller owns. The
 * figures are recomputed each time the function recomposes with new lists.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Both event lists come from the caller. Nothing here filters them, so the counts show whatever
 * the caller has already narrowed to the selected region.
 */
@Composable
internal fun ColumnScope.MapScreenColumnContent(language: String, cities: List<String>, cityFilter: MutableState<String>, selectedEventId: MutableState<String>, visibleEvents: List<CyprusEvent>, eventsWithPins: List<CyprusEvent>) {
                        Text(tx(language, "Umgebung ansehen", "Explore nearby", "Εξερεύνηση περιοχής", "Посмотреть рядом", "查看附近"), fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                        Text(tx(language, "Private Treffpunkte zeigen nur die ungefähre Region. Die genaue Adresse erscheint erst nach Teilnahme.", "Private meetups show only an approximate region. The exact address appears after joining.", "Οι ιδιωτικές συναντήσεις δείχνουν μόνο περίπου την περιοχή.", "Частные встречи показывают только примерный район.", "私人聚会只显示大致区域，加入后显示准确地址。"), color = OmazingTheme.colors.textMuted, fontSize = 12.sp)
                        // Changing the region clears the selected event
                        ChoiceRow(cities.map { it to it }, cityFilter.value) {
                            cityFilter.value = it
                            selectedEventId.value = ""
                        }
                        // Each metric gets weight 1, so the row splits its width into equal thirds
                        // whatever the text length.
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // For example, 12 visible meetups of which 5 have map pins show as 12
                            // and 5 in the first two cells.
                            AdminMetric(visibleEvents.size.toString(), tx(language, "Treffen", "Meetups", "Συναντήσεις", "Встречи", "聚会"), Modifier.weight(1f))
                            AdminMetric(eventsWithPins.size.toString(), tx(language, "Pins", "Pins", "Pins", "Метки", "标记"), Modifier.weight(1f))
                            // The third cell shows the raw region string that is currently
                            // selected, not a translated label.
                            AdminMetric(cityFilter.value, tx(language, "Region", "Region", "Περιοχή", "Регион", "区域"), Modifier.weight(1f))
                        }
}
