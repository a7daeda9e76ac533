/*
 * Shows the signed-in member's start page as one scrolling list. The list holds a greeting panel
 * with refresh and an optional update, one tile per server category, the create wizard or its
 * button, and the meetups that have not started. Tiles and meetup cards both open details through
 * onOpenEvents with a TileDetail. The favourite star and the invite sheet report into one status
 * line held here. When the create wizard sets inviteFor, the invite sheet opens and the wizard
 * closes.
 */
package com.gardalio.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * The Discover overview: a hero panel with refresh and update, activity tiles from the server's
 * categories, the create wizard and the upcoming meetups with their favourite star.
 */
@Composable
internal fun HomeScreen(
    user: UserProfile,
    events: List<CyprusEvent>,
    language: String,
    message: String,
    latestVersion: AppVersion?,
    onRefresh: () -> Unit,
    onOpenUpdate: (String) -> Unit,
    onOpenEvents: (TileDetail) -> Unit,
    onCreateEvent: (String, String, String, String, String, String, Double?, Double?, Int, String, String, String, Int, Int, String, String, String, String, (CyprusEvent?, String?) -> Unit) -> Unit,
    onEventSaved: (CyprusEvent) -> Unit,
    onHome: () -> Unit,
    onFavoriteEvent: suspend (String) -> CyprusEvent,
    onUnfavoriteEvent: suspend (String) -> String,
) {
    val scope = rememberCoroutineScope()
    // Shared by the favourite actions and the invite sheet's result. A blank value hides the
    // status line.
    val favoriteStatus = remember { mutableStateOf("") }
    val extraApi = LocalExtraApi.current
    val showCreate = remember { mutableStateOf(false) }
    // Set from inside the create wizard. A non-null value shows the invite sheet for that event.
    val inviteFor = remember { mutableStateOf<CyprusEvent?>(null) }
    // Inviting after a create closes the wizard; the sheet opens over the overview.
    LaunchedEffect(inviteFor.value) { if (inviteFor.value != null) showCreate.value = false }
    // Tiles alternate the two gradients by index, so tiles 0, 2 and 4 get Gradient and tiles 1 and
    // 3 get GradientDeep. Each subtitle names at most the first three activities, so activities A,
    // B, C and D give "A · B · C".
    val gradients = listOf(Brand.Gradient, Brand.GradientDeep)
    // One tile per meetup category: a tile detail asks for a meetup of that kind in the member's city.
    val visuals = LocalEventCategories.current.mapIndexed { index, category ->
        DiscoverVisual(
            optionLabel(category.key, category.labels, language),
            category.activities.take(3).joinToString(" · ") { optionLabel(it.key, it.labels, language) },
            category.key,
            user.city,
            gradients[index % gradients.size],
        )
    }

    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item {
            Column(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(20.dp)).background(Brush.linearGradient(Brand.Gradient)).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                Text(tx(language, "Hallo, ${user.displayName}", "Hi, ${user.displayName}", "Γεια, ${user.displayName}", "Привет, ${user.displayName}", "你好，${user.displayName}"), color = Brand.OnGlass, fontSize = 22.sp, fontWeight = FontWeight.SemiBold)
                Text(tx(language, "Entdecke, was auf der Insel passiert.", "See what's happening on the island.", "Δες τι γίνεται στο νησί.", "Узнай, что происходит на острове.", "看看岛上正在发生什么。"), color = Brand.OnGlassMuted)
                // The shared message text, shown only when it is not blank.
                if (message.isNotBlank()) Text(message, color = Brand.OnGlass, fontSize = 13.sp)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(onClick = onRefresh, shape = RoundedCornerShape(8.dp), border = BorderStroke(1.dp, Brand.GlassLine), colors = ButtonDefaults.outlinedButtonColors(contentColor = Brand.OnGlass)) {
                        RefreshLabel(language)
                    }
                    // The update button appears only when a version is known and reports an
                    // update, and the button hands on that version's apkUrl.
                    latestVersion?.takeIf { it.updateAvailable }?.let { version ->
                        Button(onClick = { onOpenUpdate(version.apkUrl) }, shape = RoundedCornerShape(8.dp)) {
                            with(CompactUpdateBannerLabel(language)) { Content() }
                        }
                    }
                }
            }
        }
        // With no categories, the tile row is left out entirely.
        if (visuals.isNotEmpty()) {
            item {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // A tile's detail carries the category key as its type and the member's city,
                    // with no event attached.
                    items(visuals) { visual ->
                        Column(
                            Modifier.size(160.dp, 96.dp).clip(RoundedCornerShape(16.dp)).background(Brush.linearGradient(visual.gradient))
                                .clickable { onOpenEvents(TileDetail(visual.title, visual.subtitle, visual.type, visual.city)) }.padding(12.dp),
                        ) {
                            Text(visual.title, color = Brand.OnGlass, fontWeight = FontWeight.SemiBold)
                            Text(visual.subtitle, color = Brand.OnGlassMuted, fontSize = 12.sp, maxLines = 2)
                        }
                    }
                }
            }
        }
        item {
            // While open, the wizard takes the place of its own button, and its close callback
            // sets showCreate back to false.
            if (showCreate.value) {
                CreateEventPanel(events, user, language, null, onCreateEvent, { showCreate.value = false }, onEventSaved, onHome, inviteFor)
            } else {
                Button(onClick = { showCreate.value = true }, shape = RoundedCornerShape(8.dp)) { CreateMeetupLabel(language) }
            }
        }
        item { Text(tx(language, "Kommende Treffen", "Upcoming meetups", "Επερχόμενες συναντήσεις", "Ближайшие встречи", "即将举行的聚会"), fontSize = 18.sp, fontWeight = FontWeight.SemiBold) }
        if (favoriteStatus.value.isNotBlank()) item { StatusLine(favoriteStatus.value) }
        // Meetups that have already started are dropped. Keying by id keeps each card's state with
        // its event when the list changes.
        items(events.filterNot { it.hasStarted }, key = { it.id }) { event ->
            EventCard(
                event,
                language,
                onClick = { onOpenEvents(TileDetail(event.title, event.description, "Event", event.city, event)) },
                onFavorite = { scope.launch { HomeFavoriteAction(event, onUnfavoriteEvent, language, onFavoriteEvent, favoriteStatus).invoke() } },
            )
        }
    }
    // Placed outside the list, so the sheet does not scroll with it. Invite results go to
    // favoriteStatus, and dismissing the sheet clears inviteFor.
    inviteFor.value?.let { event ->
        InviteMembersSheet(extraApi, event, language, onInvited = { favoriteStatus.value = it }, onDismiss = { inviteFor.value = null })
    }
}
