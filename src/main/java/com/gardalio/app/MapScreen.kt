/*
 * Shows meetups by region. A city list built from the meetups drives a filter; the filtered
 * meetups that have both coordinates become pins on a MapLibre MapView that is created once and
 * started and resumed through a DisposableEffect. A LaunchedEffect redraws the pins whenever that
 * list changes and maps each marker back to its meetup id, so a tap sets selectedEventId. The card
 * below looks that id up among the visible meetups and hands a TileDetail to onOpen.
 */
package com.gardalio.app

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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import org.maplibre.android.MapLibre
import org.maplibre.android.annotations.MarkerOptions
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapView

/**
 * The public MapLibre demo style, applied once the map is ready.
 */
private const val MAP_STYLE_URL = "https://demotiles.maplibre.org/style.json"

/** Meetups by region: the counters, the map with a pin for each meetup, and the meetup picked on the map. */
@Composable
internal fun MapScreen(events: List<CyprusEvent>, user: UserProfile, language: String, onOpen: (TileDetail) -> Unit) {
    // This label doubles as the filter value meaning no filter, so it changes with the language.
    val all = tx(language, "Alle", "All", "Όλες", "Все", "全部")
    // The picker's first entry shows every region; the filter starts at the member's own city when it has meetups.
    val cities = listOf(all) + events.map { it.city }.filter { it.isNotBlank() }.distinct().sorted()
    // Keyed on language because the all label is language-dependent. A member whose city has
    // meetups starts on that city; a member in a city with none, or with a blank city, starts on
    // the all entry.
    val cityFilter = remember(language) { mutableStateOf(if (user.city in cities) user.city else all) }
    // Empty means no meetup is picked. A picked meetup that the filter later hides shows no card,
    // because the card is looked up in visibleEvents.
    val selectedEventId = remember { mutableStateOf("") }
    val visibleEvents = if (cityFilter.value == all) events else events.filter { it.city == cityFilter.value }
    // Meetups missing either coordinate still get a card when picked another way, but never a pin;
    // the !! further down relies on this filter.
    val eventsWithPins = visibleEvents.filter { it.latitude != null && it.longitude != null }

    val context = LocalContext.current
    // MapLibre.getInstance runs before the MapView is built, and onCreate(null) starts the view's
    // lifecycle with no saved state; remember keeps this one view across recompositions.
    val mapView = remember {
        MapLibre.getInstance(context)
        MapView(context).apply {
            onCreate(null)
            getMapAsync { it.setStyle(MAP_STYLE_URL) }
        }
    }
    // Starts and resumes the view when it enters composition; the returned MapViewDisposable is
    // what Compose runs when the effect leaves.
    DisposableEffect(mapView) {
        mapView.onStart()
        mapView.onResume()
        MapViewDisposable(mapView)
    }
    // The region's meetups as pins; tapping one picks its meetup for the card below.
    LaunchedEffect(mapView, eventsWithPins) {
        // Every old marker is removed first, so pins from a previous filter do not remain.
        mapView.getMapAsync { map ->
            map.removeAnnotations()
            // Each added marker is paired with its meetup id, which the click listener below looks
            // up.
            val eventIds = eventsWithPins.associate { event ->
                val pin = MapPin(event.title, event.venue.ifBlank { event.city }, event.latitude!!, event.longitude!!)
                map.addMarker(MarkerOptions().position(LatLng(pin.latitude, pin.longitude)).title(pin.title).snippet(pin.subtitle)) to event.id
            }
            // Returning true marks the tap as handled, so MapLibre's own marker handling does not
            // run; a marker missing from the map changes nothing.
            map.setOnMarkerClickListener { marker ->
                eventIds[marker]?.let { selectedEventId.value = it }
                true
            }
        }
    }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        MapScreenColumnContent(language, cities, cityFilter, selectedEventId, visibleEvents, eventsWithPins)
        // The factory returns the remembered view, so the same MapView is reused rather than
        // recreated.
        AndroidView(factory = { mapView }, modifier = Modifier.fillMaxWidth().height(240.dp).clip(RoundedCornerShape(16.dp)))
        visibleEvents.firstOrNull { it.id == selectedEventId.value }?.let { event ->
            GlassCard {
                Text(event.title, fontWeight = FontWeight.SemiBold)
                // The ISO start time is cut to 16 characters and its T replaced by a space,
                // leaving the date followed by hours and minutes.
                Text("${event.startsAt.take(16).replace("T", " ")} · ${event.city}", color = OmazingTheme.colors.textMuted)
                Button(onClick = { onOpen(TileDetail(event.title, event.description, "Event", event.city, event)) }, shape = RoundedCornerShape(8.dp)) {
                    MapScreenOpenDetailsLabel(language)
                }
            }
        }
    }
}
