package com.gardalio.app

import android.graphics.Bitmap
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The meetup image; a failed load calls onError once. */
@Composable
internal fun EventImage(url: String, title: String, onError: () -> Unit) {
    // first = finished, second = the bitmap (null when the load failed)
    val loaded = produceState<Pair<Boolean, Bitmap?>>(false to null, url) { value = true to loadRemoteBitmap(url, 1600) }
    LaunchedEffect(loaded.value) { if (loaded.value.first && loaded.value.second == null) onError() }
    val shape = RoundedCornerShape(16.dp)
    val bitmap = loaded.value.second
    if (bitmap != null) Image(
        bitmap.asImageBitmap(),
        contentDescription = title,
        modifier = Modifier.fillMaxWidth().height(200.dp).clip(shape),
        contentScale = ContentScale.Crop,
    ) else Box(Modifier.fillMaxWidth().height(200.dp).clip(shape).background(OmazingTheme.colors.surface2))
}

@Composable
internal fun EventLanguageFlag(event: CyprusEvent, language: String) {
    Text(eventLanguageFlag(event.eventLanguage), fontSize = 18.sp)
}

/** Stands in for a missing or broken image: category line and language flag on a quiet band. */
@Composable
internal fun EventCoverBand(event: CyprusEvent, language: String) {
    val line = eventCategoryLine(LocalEventCategories.current, event, language)
    Row(
        Modifier.fillMaxWidth().height(72.dp).clip(RoundedCornerShape(16.dp))
            .background(OmazingTheme.colors.accentQuiet).padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(line.ifBlank { event.title }, Modifier.weight(1f), color = OmazingTheme.colors.accent, fontWeight = FontWeight.SemiBold, maxLines = 2)
        Text(eventLanguageFlag(event.eventLanguage), fontSize = 22.sp)
    }
}

/** A large coming / can't-come choice, filled with its colour while selected. */
@Composable
internal fun ParticipationChoiceButton(text: String, selected: Boolean, color: Color, enabled: Boolean, onClick: () -> Unit) {
    Surface(
        selected = selected,
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        enabled = enabled,
        shape = RoundedCornerShape(12.dp),
        color = if (selected) color else OmazingTheme.colors.surface,
        contentColor = if (selected) OmazingTheme.colors.onAccent else color,
        border = BorderStroke(1.dp, color),
    ) {
        Text(text, Modifier.padding(vertical = 14.dp, horizontal = 12.dp), fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
    }
}

/** One of the note form's Join / Save / Contact choices. */
@Composable
internal fun ModeButton(text: String, selected: Boolean, onClick: () -> Unit) {
    val colors = OmazingTheme.colors
    Surface(
        selected = selected,
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        color = if (selected) colors.accent else colors.surface,
        contentColor = if (selected) colors.onAccent else colors.text,
        border = BorderStroke(1.dp, if (selected) colors.accent else colors.line),
    ) {
        Text(text, Modifier.padding(vertical = 10.dp), fontSize = 13.sp, textAlign = TextAlign.Center, maxLines = 1)
    }
}

/** One row of the event action menu. */
@Composable
internal fun EventActionButton(text: String, onClick: () -> Unit) {
    DropdownMenuItem(text = { Text(text, color = OmazingTheme.colors.text) }, onClick = onClick)
}

/**
 * Top of the event detail: places EventDetailHeroContent and asks before a member who is coming
 * declines.
 */
@Composable
internal fun ColumnScope.EventDetailHero(
    event: CyprusEvent,
    language: String,
    imageControls: @Composable ColumnScope.() -> Unit,
    coming: Boolean,
    busy: Boolean,
    onComing: () -> Unit,
    declined: Boolean,
    onDecline: () -> Unit,
    canShare: Boolean,
    onShare: () -> Unit,
) {
    val confirmDecline = remember(event.id) { mutableStateOf(false) }
    // A new image address gets a fresh try.
    val imageFailed = remember(event.imageUrl) { mutableStateOf(false) }
    val (dateLabel, timeLabel) = eventDateTimeLabels(event.startsAt, language)
    with(
        EventDetailHeroContent(
            event, language, imageControls, eventTextParts(event.description), coming, busy, onComing, declined,
            confirmDecline, onDecline, imageFailed, dateLabel, timeLabel, canShare, onShare,
        )
    ) { Content() }
    if (confirmDecline.value) AlertDialog(
        onDismissRequest = { confirmDecline.value = false },
        title = { Text(tx(language, "Wirklich absagen?", "Really decline?", "Σίγουρα ακύρωση;", "Точно отказаться?", "确定不去了吗？")) },
        text = {
            Text(tx(language, "Dein Platz wird für andere frei.", "Your spot goes to someone else.", "Η θέση σου θα δοθεί σε άλλον.", "Твоё место достанется другому.", "你的名额将让给别人。"))
        },
        confirmButton = { TextButton(onClick = { confirmDecline.value = false; onDecline() }) { ConfirmDeclineLabel(language) } },
        dismissButton = { TextButton(onClick = { confirmDecline.value = false }) { KeepSpotLabel(language) } },
    )
}
