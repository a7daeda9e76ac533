/*
 * Lets a member look up venues in a given city by typed text and pick one of the results. Each tap
 * on the search button starts a coroutine that builds a client from the SessionStore's saved
 * server address and token, then fills the result list or a status line. The results show as
 * full-width buttons; picking one passes the venue to the callback and empties the list. A failed
 * search keeps the results from before and shows only the error text.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/**
 * Searches the server's venues (GET /places) in [city]; a tap hands the venue to [onPick]. The
 * session comes from the SessionStore, which holds the signed-in token and server.
 */
@Composable
internal fun VenueFinder(language: String, city: String, onPick: (CyprusPlace) -> Unit) {
    val context = LocalContext.current
    // Remembered so recomposition keeps using the same store.
    val store = remember { SessionStore(context) }
    val scope = rememberCoroutineScope()
    // Query, results and status live only in this composable and are lost when it leaves the
    // composition.
    val query = remember { mutableStateOf("") }
    val results = remember { mutableStateOf<List<CyprusPlace>>(emptyList()) }
    val status = remember { mutableStateOf("") }
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                GlassTextField(tx(language, "Ort suchen", "Find a venue", "Αναζήτηση τοποθεσίας", "Найти место", "查找地点"), query.value, { query.value = it })
            }
            // The status is cleared at once, before the request runs, so an old "nothing found" or
            // error text does not stay up during a new search.
            OutlinedButton(onClick = {
                status.value = ""
                scope.launch {
                    try {
                        // A new ApiClient is built for every search, so a token or server saved
                        // since the last search is used; the results are set only if the call
                        // returns.
                        results.value = ApiClient(store.apiUrl(), store.token()).places(city, null, query.value)
                        // An empty answer counts as a result, with a message, not as an error.
                        if (results.value.isEmpty()) status.value = tx(language, "Nichts gefunden.", "Nothing found.", "Δεν βρέθηκε τίποτα.", "Ничего не найдено.", "没有找到。")
                    } catch (error: Exception) {
                        status.value = apiErrorText(language, error)
                    }
                }
            }, shape = RoundedCornerShape(8.dp)) { Text(tx(language, "Suchen", "Search", "Αναζήτηση", "Искать", "搜索")) }
        }
        // Blank status means nothing to report, so no line is drawn.
        if (status.value.isNotBlank()) Text(status.value, color = OmazingTheme.colors.textMuted)
        results.value.forEach { place ->
            OutlinedButton(onClick = { onPick(place); results.value = emptyList() }, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(8.dp)) {
                // The address wins over the city, and blank parts are dropped: name "Molos",
                // address "" and city "Limassol" give "Molos · Limassol"; a blank name and address
                // with city "Paphos" give "Paphos".
                Text(listOf(place.name, place.address.ifBlank { place.city }).filter { it.isNotBlank() }.joinToString(" · "), color = OmazingTheme.colors.text)
            }
        }
    }
}
