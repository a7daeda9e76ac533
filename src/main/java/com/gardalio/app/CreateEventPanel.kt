/*
 * Runs the create-meetup flow as one composable. CreateEventPanel holds every wizard field in
 * remembered state and, while no event has been created, hands them all to
 * CreateEventPanelColumnContent together with the create callback, the extra API, the scope and
 * the status flags. Once createdEvent is set, the same column shows the confirmation section with
 * buttons to view the event or go home. The image picker stores the chosen Uri and decodes a
 * preview off the main thread.
 */
package com.gardalio.app

import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The create-meetup wizard and, once published, its confirmation. It owns the wizard's state, so
 * leaving it (cancel, view, home, invite) starts the next meetup from scratch. A venue prefill sets
 * venue and city like a VenueFinder pick.
 */
@Composable
internal fun CreateEventPanel(
    events: List<CyprusEvent>,
    user: UserProfile,
    language: String,
    venuePrefill: CyprusPlace?,
    onCreateEvent: (String, String, String, String, String, String, Double?, Double?, Int, String, String, String, Int, Int, String, String, String, String, (CyprusEvent?, String?) -> Unit) -> Unit,
    onCancel: () -> Unit,
    onEventSaved: (CyprusEvent) -> Unit,
    onHome: () -> Unit,
    inviteFor: MutableState<CyprusEvent?>
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val extraApi = LocalExtraApi.current
    val categoryOptions = LocalEventCategories.current
    // Index into steps below: 0 for What through 4 for Check.
    val step = remember { mutableStateOf(0) }
    val title = remember { mutableStateOf("") }
    val description = remember { mutableStateOf("") }
    val category = remember { mutableStateOf("") }
    val activity = remember { mutableStateOf("") }
    val eventDate = remember { mutableStateOf("") }
    val eventTime = remember { mutableStateOf("") }
    val durationHint = remember { mutableStateOf("") }
    // The venue prefill's city wins when it is not blank. ifBlank turns a blank city into null so
    // the elvis falls back to the member's city; a prefill with a blank city starts on user.city.
    val city = remember { mutableStateOf(venuePrefill?.city?.ifBlank { null } ?: user.city) }
    // Without a prefill the venue starts empty.
    val venue = remember { mutableStateOf(venuePrefill?.name.orEmpty()) }
    val selectedPlace = remember { mutableStateOf<IslandPlace?>(null) }
    val exactPlaceVisibility = remember { mutableStateOf("immediate") }
    val participantDetails = remember { mutableStateOf("") }
    // Kept as the typed text; only the value handed on at the bottom is parsed and clamped.
    val maxParticipants = remember { mutableStateOf("8") }
    val eventLanguage = remember { mutableStateOf("") }
    val genderRestriction = remember { mutableStateOf("all") }
    val ageRecommendation = remember { mutableStateOf(0) }
    val ageDelta = remember { mutableStateOf(0) }
    val visibility = remember { mutableStateOf("public") }
    val inviteName = remember { mutableStateOf("") }
    val inviteEmail = remember { mutableStateOf("") }
    val imageUri = remember { mutableStateOf<Uri?>(null) }
    val imagePreview = remember { mutableStateOf<Bitmap?>(null) }
    val createStatus = remember { mutableStateOf("") }
    val creating = remember { mutableStateOf(false) }
    val imageWarning = remember { mutableStateOf("") }
    // A non-null value switches the panel from the wizard to the confirmation view.
    val createdEvent = remember { mutableStateOf<CyprusEvent?>(null) }
    // A cancelled pick keeps the image chosen before.
    val imagePicker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) {
            // The Uri is stored at once. The preview is decoded on the IO dispatcher and set when
            // ready, so the old preview stays visible until then.
            imageUri.value = uri
            scope.launch { imagePreview.value = withContext(Dispatchers.IO) { decodeEventBitmap(context, uri) } }
        }
    }
    val steps = listOf(
        tx(language, "Was", "What", "Τι", "Что", "内容"),
        tx(language, "Wann", "When", "Πότε", "Когда", "时间"),
        tx(language, "Wo", "Where", "Πού", "Где", "地点"),
        tx(language, "Wer", "Who", "Ποιοι", "Кто", "对象"),
        tx(language, "Check", "Check", "Έλεγχος", "Проверка", "检查")
    )
    // Earlier titles of this member, each with the category it had.
    val ownTitles = events.filter { it.creatorId == user.id }.map { it.title to it.category }.distinctBy { it.first }
    // Premium means any tier other than "free", or the admin or moderator role whatever the tier:
    // a free admin counts, a free member does not.
    val isPremium = user.premiumTier != "free" || listOf("admin", "moderator").contains(user.role)

    Column(verticalArrangement = Arrangement.spacedBy(10.dp), modifier = Modifier.fillMaxWidth()) {
        val created = createdEvent.value
        if (created != null) {
            GlassCard { CreateEventPanelSection(created, categoryOptions, language, imageWarning, createdEvent, inviteFor) }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
                // View hands the created event to onEventSaved, and home leaves through onHome.
                Button(onClick = { onEventSaved(created) }, modifier = Modifier.weight(1f), shape = RoundedCornerShape(8.dp)) { with(CreateEventViewLabel(language)) { Content() } }
                OutlinedButton(onClick = onHome, modifier = Modifier.weight(1f), shape = RoundedCornerShape(8.dp)) { with(CreateEventHomeLabel(language)) { Content() } }
            }
        } else {
            // Besides the states, the content gets values read in this composition, including the
            // current age values. maxParticipants is parsed and clamped to 2..100 with 8 as the
            // fallback, so "150" gives 100, "1" gives 2 and "abc" gives 8.
            with(
                CreateEventPanelColumnContent(
                    language, ownTitles, city, venue, isPremium, user, steps, step, title, description, category, eventDate, eventTime,
                    categoryOptions, activity, imagePreview, imagePicker, imageUri, durationHint, selectedPlace, exactPlaceVisibility,
                    participantDetails, maxParticipants, eventLanguage, genderRestriction, ageRecommendation, ageDelta, visibility,
                    inviteName, inviteEmail, maxParticipants.value.toIntOrNull()?.coerceIn(2, 100) ?: 8, ageRecommendation.value, ageDelta.value,
                    onCancel, onCreateEvent, extraApi, scope, context, createStatus, creating, imageWarning, createdEvent
                )
            ) { invoke() }
        }
    }
}
