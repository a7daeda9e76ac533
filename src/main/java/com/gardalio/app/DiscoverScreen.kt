/*
 * Shows the member directory with favourites, optionally preceded by a list of important places.
 * On first composition a LaunchedEffect loads members and favourites through the supplied suspend
 * callbacks into state held here. toggleFavorite then changes the favourites list only after the
 * server call returns, and reports each outcome in one status line. The favourites section and the
 * members section both read that same list, so a star toggled in either place shows in both. Place
 * cards start view intents built from their coordinates and hand a TileDetail to the caller when
 * tapped.
 */
package com.gardalio.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * Members and favourite members for the Discover infos tab and People; the infos tab adds the
 * header with the important places.
 */
@Composable
internal fun DiscoverScreen(
    currentUser: UserProfile,
    language: String,
    onLoadMembers: suspend () -> List<MemberProfile>,
    onLoadFavorites: suspend () -> List<MemberProfile>,
    onFavorite: suspend (String) -> MemberProfile,
    onUnfavorite: suspend (String) -> String,
    onOpenTile: (TileDetail) -> Unit,
    onOpenMember: (MemberProfile, Boolean, () -> Unit) -> Unit,
    onWriteMember: (MemberProfile) -> Unit,
    showHeader: Boolean,
) {
    // Favourite toggles launch in this scope, which is cancelled when the screen leaves
    // composition.
    val scope = rememberCoroutineScope()
    // Captured once here and passed to every place card, which uses it to start activities.
    val context = LocalContext.current
    // Members, favourites and status live only in this composable, so they are lost on leaving the
    // screen and loaded again on return.
    val members = remember { mutableStateOf<List<MemberProfile>>(emptyList()) }
    val favorites = remember { mutableStateOf<List<MemberProfile>>(emptyList()) }
    val status = remember { mutableStateOf("") }
    // Keyed on Unit, so this runs once per entry into composition and not when currentUser or the
    // callbacks change. Members load before favourites: if the members call throws, favourites are
    // not requested at all. Success sets the status to "", which hides the status item.
    LaunchedEffect(Unit) {
        status.value = try {
            // Oneself is no one to discover.
            members.value = onLoadMembers().filter { it.id != currentUser.id }
            favorites.value = onLoadFavorites()
            ""
        } catch (e: Exception) {
            // Both load failures share this message; which of the two calls failed is not told
            // apart.
            prefixedApiError(language, tx(language, "Mitglieder konnten nicht geladen werden", "Members could not be loaded", "Τα μέλη δεν φορτώθηκαν", "Не удалось загрузить участников", "无法加载成员"), e)
        }
    }
    // The direction is chosen by whether the member's id is in the favourites list at the moment
    // of the tap. Removal waits for the server before filtering locally, so a failed call leaves
    // the list untouched.
    val toggleFavorite: (MemberProfile) -> Unit = { member ->
        scope.launch {
            status.value = try {
                if (favorites.value.any { it.id == member.id }) {
                    onUnfavorite(member.id)
                    favorites.value = favorites.value.filterNot { it.id == member.id }
                    tx(language, "Favorit entfernt.", "Favorite removed.", "Αφαιρέθηκε από τα αγαπημένα.", "Удалено из избранного.", "已取消收藏。")
                } else {
                    // The profile appended is the one onFavorite returns, not the tapped one, so
                    // the favourites row shows the server's copy.
                    favorites.value = favorites.value + onFavorite(member.id)
                    tx(language, "Als Favorit gemerkt.", "Added to favorites.", "Προστέθηκε στα αγαπημένα.", "Добавлено в избранное.", "已加入收藏。")
                }
            } catch (e: Exception) {
                prefixedApiError(language, tx(language, "Favorit konnte nicht gespeichert werden", "Favorite could not be saved", "Το αγαπημένο δεν αποθηκεύτηκε", "Избранное не сохранено", "收藏无法保存"), e)
            }
        }
    }

    // Items appear in this order: optional places header and cards, status, favourites heading and
    // note, favourite rows, members heading, member rows.
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        if (showHeader) {
            item {
                Text(tx(language, "Wichtige Orte", "Important places", "Σημαντικά μέρη", "Важные места", "重要地点"), fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            }
            items(importantPlaces(language)) { place -> ImportantPlaceCard(place, language, context, onOpenTile) }
        }
        if (status.value.isNotBlank()) item { StatusLine(status.value) }
        item { Text(tx(language, "Favoriten", "Favorites", "Αγαπημένα", "Избранное", "收藏"), fontSize = 16.sp, fontWeight = FontWeight.SemiBold) }
        item { FavoritesNoteItem(language)(this) }
        // The "fav-" prefix keeps keys unique, because a favourite member also appears under
        // members with its plain id, and a LazyColumn rejects duplicate keys.
        items(favorites.value, key = { "fav-" + it.id }) { member ->
            MemberRow(member, true, language, onOpen = { onOpenMember(member, true) { toggleFavorite(member) } }, onFavorite = { toggleFavorite(member) }, onWrite = { onWriteMember(member) })
        }
        item { Text(tx(language, "Mitglieder", "Members", "Μέλη", "Участники", "成员"), fontSize = 16.sp, fontWeight = FontWeight.SemiBold) }
        // Plain ids as keys presume that each member appears at most once in the loaded list.
        items(members.value, key = { it.id }) { member ->
            val favorite = favorites.value.any { it.id == member.id }
            MemberRow(member, favorite, language, onOpen = { onOpenMember(member, favorite) { toggleFavorite(member) } }, onFavorite = { toggleFavorite(member) }, onWrite = { onWriteMember(member) })
        }
    }
}

@Composable
private fun MemberRow(member: MemberProfile, favorite: Boolean, language: String, onOpen: () -> Unit, onFavorite: () -> Unit, onWrite: () -> Unit) {
    // The whole row opens the member, while the star and write buttons handle their own taps.
    Row(Modifier.fillMaxWidth().clickable(onClick = onOpen), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
        Avatar(member.displayName, member.avatarUrl)
        // The weighted column takes the leftover width, so both buttons keep their size and long
        // names are cut with an ellipsis.
        Column(Modifier.weight(1f)) {
            Text(member.displayName, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(memberSubtitle(member.profileType, member.city, language), color = OmazingTheme.colors.textMuted, fontSize = 13.sp, maxLines = 1)
        }
        TextButton(onClick = onFavorite) { Text(if (favorite) "★" else "☆", color = OmazingTheme.colors.accent, fontSize = 18.sp) }
        TextButton(onClick = onWrite) { Text(tx(language, "Schreiben", "Write", "Γράψε", "Написать", "发消息")) }
    }
}

/** Places a newcomer needs to find; map and route open in the device's map app. */
private fun importantPlaces(language: String) = listOf(
    ImportantPlace(tx(language, "Flughafen", "Airport", "Αεροδρόμιο", "Аэропорт", "机场"), "Larnaca International Airport", "Larnaca", tx(language, "Der größte Flughafen der Insel.", "The island's largest airport.", "Το μεγαλύτερο αεροδρόμιο του νησιού.", "Крупнейший аэропорт острова.", "岛上最大的机场。"), 34.8751, 33.6249, "Hermes Airports", "https://www.hermesairports.com"),
    ImportantPlace(tx(language, "Flughafen", "Airport", "Αεροδρόμιο", "Аэропорт", "机场"), "Paphos International Airport", "Paphos", tx(language, "Flughafen im Westen der Insel.", "Airport in the west of the island.", "Αεροδρόμιο στα δυτικά του νησιού.", "Аэропорт на западе острова.", "岛屿西部的机场。"), 34.7180, 32.4857, "Hermes Airports", "https://www.hermesairports.com"),
)

@Composable
private fun ImportantPlaceCard(place: ImportantPlace, language: String, context: Context, onOpenTile: (TileDetail) -> Unit) {
    // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context is not an Activity.
    // There is no catch here, so a device with no app for the URI throws from the click handler.
    val view: (String) -> Unit = { uri -> context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
    // Only title, description, category and city are passed on; coordinates and source stay on the
    // card.
    GlassCard(Modifier.clickable { onOpenTile(TileDetail(place.title, place.description, place.category, place.city)) }) {
        Badge(place.category)
        Text(place.title, fontWeight = FontWeight.SemiBold)
        Text("${place.city} · ${place.description}", color = OmazingTheme.colors.textMuted, fontSize = 13.sp)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // For the Larnaca entry this builds
            // "geo:34.8751,33.6249?q=34.8751,33.6249(Larnaca%20International%20Airport)": the q
            // part with the encoded title in parentheses asks the map app for a labelled pin.
            OutlinedButton(onClick = { view("geo:${place.latitude},${place.longitude}?q=${place.latitude},${place.longitude}(${Uri.encode(place.title)})") }, shape = RoundedCornerShape(8.dp)) {
                with(ImportantPlaceMapLabel(language)) { invoke() }
            }
            // Only a destination is given, so the route's starting point is left to whatever
            // handles the link.
            OutlinedButton(onClick = { view("https://www.google.com/maps/dir/?api=1&destination=${place.latitude},${place.longitude}") }, shape = RoundedCornerShape(8.dp)) {
                with(ImportantPlaceRouteLabel(language)) { invoke() }
            }
        }
        // The source label is tappable and opens the place's sourceUrl through the same view
        // intent.
        Text(
            tx(language, "Quelle", "Source", "Πηγή", "Источник", "来源") + ": " + place.sourceLabel,
            modifier = Modifier.clickable { view(place.sourceUrl) },
            color = OmazingTheme.colors.link,
            fontSize = 12.sp,
        )
    }
}
