/*
 * Renders the start section as a lazy list with three pages switched by a choice row. A remembered
 * index picks the page from a list rebuilt on every composition. The two meetup pages filter the
 * given events by start state and city. The venue page loads the city's popular places through its
 * own effect, using the stored session rather than passed-in state. The result is cached in a
 * holder keyed on the city, so changing the city drops the list and fetches again once the venue
 * page is showing.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The first section: shortcuts, then one of three pages: meetups in the member's city, on the
 * whole island, or the city's popular venues to start a meetup at.
 */
@Composable
internal fun StartScreen(
    events: List<CyprusEvent>,
    city: String,
    language: String,
    onOpen: (TileDetail) -> Unit,
    onAll: () -> Unit,
    onPeople: () -> Unit,
    onCreate: () -> Unit,
    onPast: () -> Unit,
    onCreateAtVenue: (CyprusPlace) -> Unit,
) {
    // Rebuilt each composition so labels follow the language and city; a blank page city means no
    // city filter, and venues = true switches the page body to the place list.
    val pages = listOf(
        StartPage(tx(language, "In $city", "In $city", "Στη $city", "В $city", "在 $city"), city),
        StartPage(tx(language, "Ganz Zypern", "All of Cyprus", "Όλη η Κύπρος", "Весь Кипр", "全塞浦路斯"), ""),
        StartPage(tx(language, "Orte", "Venues", "Χώροι", "Места", "场所"), city, venues = true),
    )
    // Not keyed on the city, so the chosen page (0 to 2) stays selected when the city changes.
    val page = remember { mutableStateOf(0) }
    val current = pages[page.value]
    val context = LocalContext.current
    // null while loading; the venues come from GET /places with the stored session.
    val venues = remember(city) { mutableStateOf<List<CyprusPlace>?>(null) }
    // Keyed on the city like the list, so a new city also clears the old error text.
    val venueStatus = remember(city) { mutableStateOf("") }
    // Runs when the page switches to or from venues and when the city changes; the null check
    // skips a refetch after a successful load. A failed load leaves the list null, so leaving the
    // page and returning tries again.
    LaunchedEffect(current.venues, city) {
        if (current.venues && venues.value == null) {
            try {
                // Reads the API URL and token from storage at fetch time instead of taking them as
                // parameters.
                val store = SessionStore(context)
                venues.value = ApiClient(store.apiUrl(), store.token()).popularPlaces(city)
            } catch (e: Exception) {
                venueStatus.value = apiErrorText(language, e)
            }
        }
    }
    // Past meetups have their own shortcut.
    val shown = events.filter { !it.hasStarted && (current.city.isBlank() || it.city == current.city) }

    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item {
            Text(tx(language, "Was läuft in $city?", "What's on in $city?", "Τι γίνεται στη $city;", "Что происходит в $city?", "$city 有什么活动？"), fontSize = 22.sp, fontWeight = FontWeight.SemiBold)
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = onCreate, shape = RoundedCornerShape(8.dp)) { CreateMeetupLabel(language) }
                OutlinedButton(onClick = onAll, shape = RoundedCornerShape(8.dp)) { ShowAllMeetupsLabel(language) }
            }
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                TextButton(onClick = onPeople) { Text(tx(language, "Menschen entdecken", "Meet people", "Γνώρισε ανθρώπους", "Знакомства", "认识新朋友")) }
                TextButton(onClick = onPast) { Text(tx(language, "Vergangene Treffen", "Past meetups", "Προηγούμενες συναντήσεις", "Прошедшие встречи", "过往聚会")) }
            }
        }
        // Options are keyed by index strings "0" to "2", and the chosen key is turned back into
        // the page index with toInt.
        item { ChoiceRow(pages.mapIndexed { index, p -> index.toString() to p.label }, page.value.toString()) { page.value = it.toInt() } }
        if (current.venues) {
            if (venueStatus.value.isNotBlank()) item { StatusLine(venueStatus.value) }
            // While the list is null nothing is listed; LazyColumn needs each id to be unique
            // within the list.
            items(venues.value.orEmpty(), key = { it.id }) { place ->
                GlassCard {
                    Text(place.name, fontWeight = FontWeight.SemiBold)
                    // Blank parts are dropped before joining: type "Café" with a blank address in
                    // "Paphos" gives "Café · Paphos", and with all three blank the line is empty.
                    Text(listOf(place.venueType, place.address.ifBlank { place.city }).filter { it.isNotBlank() }.joinToString(" · "), color = OmazingTheme.colors.textMuted, fontSize = 13.sp)
                    OutlinedButton(onClick = { onCreateAtVenue(place) }, shape = RoundedCornerShape(8.dp)) {
                        Text(tx(language, "Hier Treffen erstellen", "Create a meetup here", "Δημιούργησε συνάντηση εδώ", "Создать встречу здесь", "在这里创建聚会"))
                    }
                }
            }
        } else {
            // The empty hint appears only on the two meetup pages, not when the venue list is
            // empty.
            if (shown.isEmpty()) {
                item { Text(tx(language, "Hier gibt es noch keine Treffen.", "No meetups here yet.", "Δεν υπάρχουν ακόμα συναντήσεις εδώ.", "Здесь пока нет встреч.", "这里还没有聚会。"), color = OmazingTheme.colors.textMuted) }
            }
            // Each card opens a TileDetail with kind "Event" that carries the whole event.
            items(shown, key = { it.id }) { event ->
                EventCard(event, language, onClick = { onOpen(TileDetail(event.title, event.description, "Event", event.city, event)) })
            }
        }
    }
}
