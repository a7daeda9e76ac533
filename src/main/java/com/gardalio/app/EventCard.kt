/*
 * Renders one meetup as a GlassCard. The image is fetched asynchronously and keyed on its URL. The
 * text lines come from the event's fields and from the category list that LocalEventCategories
 * provides. The card is clickable only when onClick is given.
 */
package com.gardalio.app

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * A meetup in a list: image band (160dp, cropped), title, when, where, category and seats. The
 * favourite star shows only when [onFavorite] is given, so the wizard's preview has none.
 */
@Composable
internal fun EventCard(
    event: CyprusEvent,
    language: String,
    onClick: (() -> Unit)? = null,
    onFavorite: (() -> Unit)? = null
) {
    // Keying on the URL resets the bitmap to null when the event's image changes, so a reused card
    // never shows the previous image while the new one loads.
    val image = remember(event.imageUrl) { mutableStateOf<Bitmap?>(null) }
    // A blank URL skips loading, and a null result leaves the bitmap null, so in both cases the
    // card has no image band.
    LaunchedEffect(event.imageUrl) { if (event.imageUrl.isNotBlank()) image.value = RemoteBitmapLoader(event.imageUrl).load() }
    // Blank when both category and activity are blank, which hides the tag line below.
    val categoryLine = eventCategoryLine(LocalEventCategories.current, event, language)
    GlassCard(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier) {
        image.value?.let { bitmap ->
            Image(bitmap = bitmap.asImageBitmap(), contentDescription = null, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxWidth().height(160.dp).clip(RoundedCornerShape(10.dp)))
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(event.title, fontWeight = FontWeight.SemiBold, fontSize = 16.sp, maxLines = 2, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
            if (onFavorite != null) TextButton(onClick = onFavorite) { Text(if (event.isFavorite) "★" else "☆", color = OmazingTheme.colors.accent, fontSize = 18.sp) }
        }
        // starts_at is "yyyy-MM-ddTHH:mm:ss+hh:mm": the date and the minutes are read off as written.
        Text("📅  ${event.startsAt.take(10)} · ${event.startsAt.drop(11).take(5)}", color = OmazingTheme.colors.text)
        // Venue "Marina" and city "Larnaca" give "Marina, Larnaca". A venue equal to the city
        // shows once, and blank parts are dropped, so an event with neither shows the pin alone.
        Text("📍  ${listOf(event.venue, event.city).filter { it.isNotBlank() }.distinct().joinToString(", ")}", color = OmazingTheme.colors.textMuted)
        if (categoryLine.isNotBlank()) Text("🏷  $categoryLine", color = OmazingTheme.colors.textMuted)
        // Reads like "3/10 seats taken". A visibility label is appended for every value except
        // "public".
        Text(
            "${event.participants}/${event.maxParticipants} ${tx(language, "Plätze belegt", "seats taken", "θέσεις", "мест занято", "名额已占")}" +
                (if (event.visibility != "public") " · ${visibilityLabel(event.visibility, language)}" else ""),
            color = OmazingTheme.colors.textFaint,
            fontSize = 12.sp
        )
    }
}
