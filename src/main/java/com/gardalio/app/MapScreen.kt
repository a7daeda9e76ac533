package com.gardalio.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import org.maplibre.android.maps.MapView

/** Meetups by region: the counters, the map and the meetup picked from the list. */
@Composable
internal fun MapScreen(events: List<CyprusEvent>, user: UserProfile, language: String, onOpen: (TileDetail) -> Unit) {
    val all = tx(language, "Alle", "All", "Όλες", "Все", "全部")
    // The picker's first entry shows every region; the filter starts at the member's own city when it has meetups.
    val cities = listOf(all) + events.map { it.city }.filter { it.isNotBlank() }.distinct().sorted()
    val cityFilter = remember(language) { mutableStateOf(if (user.city in cities) user.city else all) }
    val selectedEventId = remember { mutableStateOf("") }
    val visibleEvents = if (cityFilter.value == all) events else events.filter { it.city == cityFilter.value }
    val eventsWithPins = visibleEvents.filter { it.latitude != null && it.longitude != null }

    val context = LocalContext.current
    val mapView = remember { MapView(context).apply { onCreate(null) } }
    DisposableEffect(mapView) {
        mapView.onStart()
        mapView.onResume()
        MapLibreDisposableEffect(mapView)
    }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        MapScreenColumnContent(language, cities, cityFilter, selectedEventId, visibleEvents, eventsWithPins)
        AndroidView(factory = { mapView }, modifier = Modifier.fillMaxWidth().height(240.dp).clip(RoundedCornerShape(16.dp)))
        // The list stands in for tapping a pin.
        visibleEvents.forEach { event ->
            val isSelected = event.id == selectedEventId.value
            Text(
                "${event.title} · ${event.venue.ifBlank { event.city }}",
                modifier = Modifier.fillMaxWidth().clickable { selectedEventId.value = event.id }.padding(vertical = 4.dp),
                color = if (isSelected) OmazingTheme.colors.accent else OmazingTheme.colors.text,
                fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
            )
        }
        visibleEvents.firstOrNull { it.id == selectedEventId.value }?.let { event ->
            GlassCard {
                Text(event.title, fontWeight = FontWeight.SemiBold)
                Text("${event.startsAt.take(16).replace("T", " ")} · ${event.city}", color = OmazingTheme.colors.textMuted)
                Button(onClick = { onOpen(TileDetail(event.title, event.description, "Event", event.city, event)) }, shape = RoundedCornerShape(8.dp)) {
                    MapScreenOpenDetailsLabel(language)
                }
            }
        }
    }
}
