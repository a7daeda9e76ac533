/*
 * Draws a step-by-step form for creating an event inside a caller's Column and reads and writes
 * all form input through MutableState objects the caller supplies. A row of step tiles and a
 * bottom bar move `step.value`; the `when` on that value picks which group of fields is drawn.
 * Forward moves are gated by `canContinue`, and backward moves are not. The final branch builds a
 * preview with `previewEvent`, submits through `publishEvent`, and, if an image Uri is set, starts
 * `uploadCreatedEventImage` in `scope` once the event exists. `creating`, `createStatus` and
 * `createdEvent` carry the outcome back to the UI.
 */
package com.gardalio.app

import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn
import kotlin.text.isBlank
import kotlinx.coroutines.launch

/**
 * Holds references only: every editable value is a MutableState owned by whoever builds this
 * object, so input lives as long as those states do, not as long as this instance.
 * `participantLimit`, `age` and `delta` are plain values handed unchanged to `previewEvent` and
 * `publishEvent`. `onCreateEvent` is never called here directly; it is passed through to
 * `publishEvent` along with a result callback taking `(CyprusEvent?, String?)`.
 */
internal class CreateEventPanelColumnContent(
  private val language: String,
  private val ownTitles: List<Pair<String, String>>,
  private val city: MutableState<String>,
  private val venue: MutableState<String>,
  private val isPremium: Boolean,
  private val user: UserProfile,
  private val steps: List<String>,
  private val step: MutableState<Int>,
  private val title: MutableState<String>,
  private val description: MutableState<String>,
  private val category: MutableState<String>,
  private val eventDate: MutableState<String>,
  private val eventTime: MutableState<String>,
  private val categoryOptions: List<EventCategoryOption>,
  private val activity: MutableState<String>,
  private val imagePreview: MutableState<Bitmap?>,
  private val imagePicker: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
  private val imageUri: MutableState<Uri?>,
  private val durationHint: MutableState<String>,
  private val selectedPlace: MutableState<IslandPlace?>,
  private val exactPlaceVisibility: MutableState<String>,
  private val participantDetails: MutableState<String>,
  private val maxParticipants: MutableState<String>,
  private val eventLanguage: MutableState<String>,
  private val genderRestriction: MutableState<String>,
  private val ageRecommendation: MutableState<Int>,
  private val ageDelta: MutableState<Int>,
  private val visibility: MutableState<String>,
  private val inviteName: MutableState<String>,
  private val inviteEmail: MutableState<String>,
  private val participantLimit: Int,
  private val age: Int,
  private val delta: Int,
  private val onCancel: () -> Unit,
  private val onCreateEvent: (String, String, String, String, String, String, Double?, Double?, Int, String, String, String, Int, Int, String, String, String, String, (CyprusEvent?, String?) -> Unit) -> Unit,
  private val extraApi: ExtraApi,
  private val scope: kotlinx.coroutines.CoroutineScope,
  private val context: android.content.Context,
  private val createStatus: MutableState<String>,
  private val creating: MutableState<Boolean>,
  private val imageWarning: MutableState<String>,
  private val createdEvent: MutableState<CyprusEvent?>
) {
  // The ColumnScope receiver means every element emitted here becomes a direct child of the
  // caller's Column, so this must be invoked from inside a Column's content lambda.
  @Composable
  fun ColumnScope.invoke() {
                    Text(t(language, "create_meeting"), fontWeight = FontWeight.SemiBold, fontSize = 16.sp)
                    Text(tx(language, "In fünf kurzen Schritten zu einem brauchbaren Treffen.", "Create a useful meetup in five short steps.", "Δημιούργησε μια χρήσιμη συνάντηση σε πέντε σύντομα βήματα.", "Создайте понятную встречу за пять коротких шагов.", "五个简短步骤创建一个清晰聚会。"), color = OmazingTheme.colors.textMuted)
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), modifier = Modifier.fillMaxWidth()) {
                      val unselected = OmazingTheme.colors.accentQuiet
                      // Tile colour follows position relative to `step.value`: the current tile
                      // uses accent, earlier tiles use accentAltQuiet, and later tiles use
                      // accentQuiet. For example, with `step.value == 2`, tiles 0 and 1 are
                      // alt-quiet, tile 2 is accent, and tiles from 3 on are quiet.
                      steps.forEachIndexed { index, label ->
                        val selectedBg = if (index == step.value) OmazingTheme.colors.accent else if (index < step.value) OmazingTheme.colors.accentAltQuiet else unselected
                        // Earlier steps are always reachable; later ones only once the current step is valid.
                        androidx.compose.foundation.layout.Column(modifier = Modifier.weight(1f).clip(RoundedCornerShape(8.dp)).background(selectedBg).clickable { if (index <= step.value || canContinue(language, step, title, description, category, eventDate, eventTime, city, venue)) step.value = index }.padding(6.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                          // Indices are zero-based, so the label adds one and the first tile reads
                          // 1.
                          Text(text = "${index + 1}", fontWeight = FontWeight.SemiBold, fontSize = 12.sp, color = if (index == step.value) OmazingTheme.colors.onAccent else OmazingTheme.colors.text)
                          Text(text = label, fontSize = 9.sp, overflow = TextOverflow.Ellipsis, maxLines = 1, color = if (index == step.value) OmazingTheme.colors.onAccent else OmazingTheme.colors.textMuted)
                        }
                      }
                    }
                    // Only indices 0 to 3 have their own branch; every other value, including any
                    // index past 3 if `steps` is longer, shows the preview and publish screen.
                    when (step.value) {
                      0 -> {
                        Text(tx(language, "Was planst du?", "What are you planning?", "Τι σχεδιάζεις;", "Что вы планируете?", "你计划什么？"), fontWeight = FontWeight.SemiBold, fontSize = 17.sp)
                        GlassTextField(tx(language, "Titel", "Title", "Τίτλος", "Название", "标题"), title.value) { title.value = it }
                        // Earlier titles are offered only while the title field is blank, so the
                        // row disappears as soon as one is chosen or anything is typed.
                        if (title.value.isBlank() && ownTitles.isNotEmpty()) {
                          Text(tx(language, "Deine früheren Titel:", "Your previous titles:", "Your previous titles:", "Your previous titles:", "Your previous titles:"), fontSize = 12.sp, color = OmazingTheme.colors.textFaint)
                          Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState())) {
                            // Choosing an earlier title always sets the title. Its category is
                            // copied only when it is non-blank and matches a key in
                            // `categoryOptions`, and in that case `activity` is reset to empty at
                            // the same time.
                            ownTitles.forEach { (ownTitle, ownCategory) ->
                              OutlinedButton(onClick = { title.value = ownTitle; if (ownCategory.isNotBlank() && categoryOptions.any { it.key == ownCategory }) { category.value = ownCategory; activity.value = "" } }, shape = RoundedCornerShape(8.dp), border = androidx.compose.foundation.BorderStroke(1.dp, OmazingTheme.colors.line)) { Text(ownTitle) }
                            }
                          }
                        }
                        // Arguments are positional: label, current value, change callback, then
                        // six minimum lines and a localized hint under the field.
                        GlassTextField(tx(language, "Infotext", "Info text", "Info text", "Info text", "Info text"), description.value, { description.value = it }, minLines = 6, supportingText = tx(language, "Hier selbst schreiben: Worum geht es? Wer ist willkommen? Kostet es etwas?", "Write here: What is it about? Who is welcome? Does it cost anything?", "Write here: What is it about? Who is welcome? Does it cost anything?", "Write here: What is it about? Who is welcome? Does it cost anything?", "Write here: What is it about? Who is welcome? Does it cost anything?"))
                        Text(tx(language, "Absätze und Emojis erscheinen genau so in der Ankündigung.", "Paragraphs and emojis appear exactly like this in the announcement.", "Paragraphs and emojis appear exactly like this in the announcement.", "Paragraphs and emojis appear exactly like this in the announcement.", "Paragraphs and emojis appear exactly like this in the announcement."), color = OmazingTheme.colors.textFaint, fontSize = 12.sp)
                        Text(tx(language, "Veranstaltungsbild (optional)", "Event image (optional)", "Event image (optional)", "Event image (optional)", "Event image (optional)"), color = OmazingTheme.colors.text, fontWeight = FontWeight.SemiBold)
                        // Aspect ratio is width over height. Height is floored at 1 so a
                        // zero-height bitmap cannot divide by zero, and the result is clamped to
                        // 0.6–2.2. For example, 4000×1000 gives 4.0 and is drawn at 2.2, while
                        // 1000×3000 gives 0.33 and is drawn at 0.6.
                        imagePreview.value?.let { bitmap: Bitmap ->
                          Image(bitmap = bitmap.asImageBitmap(), contentDescription = null, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxWidth().aspectRatio((bitmap.width.toFloat() / bitmap.height.coerceAtLeast(1)).coerceIn(0.6f, 2.2f)).clip(RoundedCornerShape(10.dp)))
                        }
                        // The first button only launches the system photo picker limited to
                        // images; nothing in this class reads the picker result.
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                          OutlinedButton(onClick = { imagePicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) }, modifier = Modifier.weight(1f), shape = RoundedCornerShape(8.dp), border = androidx.compose.foundation.BorderStroke(1.dp, OmazingTheme.colors.line)) { Text(tx(language, "Bild auswählen", "Choose image", "Choose image", "Choose image", "Choose image")) }
                          // The Remove button clears `imageUri` only, which is the value the
                          // publish step checks before uploading. `imagePreview` is not touched by
                          // it.
                          if (imageUri.value != null) {
                            OutlinedButton(onClick = { imageUri.value = null }, modifier = Modifier.weight(1f), shape = RoundedCornerShape(8.dp), border = androidx.compose.foundation.BorderStroke(1.dp, OmazingTheme.colors.line)) { Text(tx(language, "Entfernen", "Remove", "Remove", "Remove", "Remove")) }
                          }
                        }
                        // Category and activity always change together through this callback, so
                        // the picker decides whether a new category keeps or drops the activity.
                        CategoryPicker(language, category.value, activity.value) { nextCategory, nextActivity -> category.value = nextCategory; activity.value = nextActivity }
                      }
                      1 -> {
                        Text(tx(language, "Wann?", "When?", "Πότε;", "Когда?", "什么时候？"), fontWeight = FontWeight.SemiBold, fontSize = 17.sp)
                        // Date and time are stored as the strings the picker hands back;
                        // validating them is left to `canContinue` and `publishEvent`.
                        EventDateTimePicker(language = language, date = eventDate.value, time = eventTime.value, onDateChange = { eventDate.value = it }, onTimeChange = { eventTime.value = it })
                        // Duration is free text and is read later only by `previewEvent` and
                        // `publishEvent`.
                        GlassTextField(tx(language, "Dauer optional", "Duration optional", "Διάρκεια προαιρετικά", "Длительность опционально", "可选时长"), durationHint.value) { durationHint.value = it }
                        Text(tx(language, "Wiederholungen kommen später. Für v1 zählt ein klares einzelnes Treffen.", "Repeats come later. For v1, one clear meetup matters.", "Οι επαναλήψεις έρχονται αργότερα.", "Повторы позже; сейчас важна одна понятная встреча.", "重复活动稍后支持；v1 先创建清晰单次聚会。"), color = OmazingTheme.colors.textFaint, fontSize = 12.sp)
                      }
                      2 -> {
                        Text(tx(language, "Wo?", "Where?", "Πού;", "Где?", "在哪里？"), fontWeight = FontWeight.SemiBold, fontSize = 17.sp)
                        // Picking a place copies its city and venue into the two text fields
                        // below. Later edits to those fields do not change `selectedPlace`, so the
                        // stored place and the typed text can differ.
                        PlacePicker(language = language, selected = selectedPlace.value, onSelect = { place -> selectedPlace.value = place; city.value = place.city; venue.value = place.venue })
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                          Box(modifier = Modifier.weight(1f)) {
                            // The city field writes straight into `city`, the same state the venue
                            // finder below searches with.
                            GlassTextField(
                              label = t(
                                language,
                                "city"
                              ), value = city.value, onValueChange = { city.value = it })
                          }
                          Box(modifier = Modifier.weight(1f)) {
                            GlassTextField(
                              label = tx(
                                language,
                                "Ort / Treffpunkt",
                                "Place / meeting point",
                                "Μέρος",
                                "Место",
                                "地点"
                              ),
                              value = venue.value,
                              onValueChange = { venue.value = it },
                            )
                          }
                        }
                        // A venue found by search replaces `venue` with its name. `city` is
                        // overwritten only when the found place has a non-blank city, and
                        // `selectedPlace` is left unchanged.
                        VenueFinder(language = language, city = city.value) { place -> venue.value = place.name; if (place.city.isNotBlank()) city.value = place.city }
                        Text(tx(language, "Sichtbarkeit des genauen Orts", "Exact place visibility", "Ορατότητα ακριβούς σημείου", "Видимость точного места", "准确地点可见性"), color = OmazingTheme.colors.textMuted)
                        // The stored values are the keys "immediate" and "after_join"; the
                        // translated strings are display labels only.
                        ChoiceRow(listOf("immediate" to tx(language, "Sofort sichtbar", "Visible now", "Ορατό τώρα", "Видно сразу", "立即显示"), "after_join" to tx(language, "Nach Teilnahme", "After joining", "Μετά τη συμμετοχή", "После участия", "加入后显示")), exactPlaceVisibility.value) { exactPlaceVisibility.value = it }
                        // Free-text note kept in `participantDetails`, passed on to both the
                        // preview and publishing.
                        GlassTextField(tx(language, "Treffpunkt-Hinweis für Teilnehmer", "Meeting note for participants", "Σημείωση για συμμετέχοντες", "Заметка для участников", "给参与者的地点提示"), participantDetails.value) { participantDetails.value = it }
                      }
                      3 -> {
                        Text(tx(language, "Wer passt dazu?", "Who fits?", "Ποιοι ταιριάζουν;", "Кому подходит?", "适合谁？"), fontWeight = FontWeight.SemiBold, fontSize = 17.sp)
                        // `maxParticipants` is a string state here, while publishing receives the
                        // separate integer `participantLimit`.
                        ParticipantCountPicker(language = language, value = maxParticipants.value, onChange = { maxParticipants.value = it })
                        EventLanguagePicker(language = language, value = eventLanguage.value, onChange = { eventLanguage.value = it })
                        GenderRestrictionPicker(language = language, value = genderRestriction.value, onChange = { genderRestriction.value = it })
                        // Recommended age and its spread are written together in one callback, so
                        // the two never update on different recompositions.
                        AgeRecommendationPicker(language, ageRecommendation.value, ageDelta.value) { rec, d -> ageRecommendation.value = rec; ageDelta.value = d }
                        // The picker receives both the premium flag and the result of
                        // `canCreateBusinessEvent(user)`, which are the inputs it has for deciding
                        // which visibility choices to offer.
                        VisibilityPicker(language, visibility.value, isPremium, canCreateBusinessEvent(user)) { visibility.value = it }
                        Text(tx(language, "Einladung optional", "Optional invitation", "Προαιρετική πρόσκληση", "Приглашение опционально", "可选邀请"), color = OmazingTheme.colors.text, fontWeight = FontWeight.SemiBold)
                        // Name and email of an optional invitee, each in a half-width box; both
                        // are forwarded to `previewEvent` and `publishEvent`.
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                          Box(modifier = Modifier.weight(1f)) {
                            GlassTextField(
                              t(
                                language,
                                "name"
                              ), inviteName.value
                            ) { inviteName.value = it }
                          }
                          Box(modifier = Modifier.weight(1f)) {
                            GlassTextField(
                              t(
                                language,
                                "email"
                              ), inviteEmail.value
                            ) { inviteEmail.value = it }
                          }
                        }
                      }
                      else -> {
                        // Final screen: shows a preview of the event as it would be listed, plus
                        // notes, status, and the publish button.
                        Text(tx(language, "Vorschau & Veröffentlichen", "Preview & publish", "Προβολή & δημοσίευση", "Предпросмотр и публикация", "预览并发布"), fontWeight = FontWeight.SemiBold, fontSize = 17.sp)
                        // The preview is rebuilt from the current states on every recomposition of
                        // this branch, with no `remember`, so it always reflects the latest values
                        // from the earlier steps.
                        val preview = previewEvent(
                          participantLimit,
                          age,
                          delta,
                          user,
                          title,
                          language,
                          description,
                          durationHint,
                          city,
                          selectedPlace,
                          exactPlaceVisibility,
                          venue,
                          eventDate,
                          eventTime,
                          category,
                          visibility,
                          participantDetails,
                          genderRestriction,
                          inviteName,
                          inviteEmail,
                          activity,
                          eventLanguage
                        )
                        // Here the image has a fixed 160dp height and is cropped, unlike the
                        // clamped aspect ratio used on the first step.
                        imagePreview.value?.let { bitmap: Bitmap ->
                          Image(bitmap = bitmap.asImageBitmap(), contentDescription = null, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxWidth().height(160.dp).clip(RoundedCornerShape(10.dp)))
                        }
                        // `EventCard` shows the preview the same way a published event would be
                        // shown, without the picked image, which is drawn separately above.
                        EventCard(event = preview, language = language)
                        GlassCard { Text(tx(language, "Kurzcheck", "Quick check", "Quick check", "Quick check", "Quick check")) }
                        CreateEventPanelNoteSection(language)
                        // The status line appears only when `createStatus` is non-blank, in the
                        // danger colour.
                        if (createStatus.value.isNotBlank()) {
                          Text(createStatus.value, color = OmazingTheme.colors.danger)
                        }
                        // Publishing checks every step again; an image is uploaded once the event exists.
                        Button(onClick = {
                          publishEvent(language, step, title, description, durationHint, category, activity, eventDate, eventTime, city, venue, selectedPlace, participantLimit, visibility, participantDetails, genderRestriction, age, delta, eventLanguage, inviteName, inviteEmail, creating, createStatus, onCreateEvent) { event, message ->
                            val picked = imageUri.value
                            // `picked` is a local copy because `imageUri.value` is a mutable
                            // property and cannot be smart-cast. The copy also keeps the null
                            // check and the upload working on the same Uri. When it is set, the
                            // upload coroutine is handed `creating`, `createStatus` and
                            // `createdEvent` so it can finish the flow itself.
                            if (picked != null) {
                              scope.launch { uploadCreatedEventImage(extraApi, event, language, message, context, picked, imageWarning, creating, createStatus, createdEvent, imageUri) }
                            } else {
                              // Without an image, the callback ends the flow here: it clears
                              // `creating`, which re-enables the publish button, shows the
                              // returned message and stores the event.
                              creating.value = false
                              createStatus.value = message
                              createdEvent.value = event
                            }
                          }
                        }, enabled = !creating.value, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(8.dp)) { PublishButtonLabel(language, creating) }
                      }
                    }
                    // --- Bottom Action Bar ---
                    PinnedBottomBar {
                      // The bottom bar holds Back/Cancel and, except on the last step, Next.
                      Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
                        // On the first step this button leaves the form through `onCancel`; on any
                        // later step it moves back one step without validation.
                        OutlinedButton(onClick = { if (step.value == 0) onCancel() else step.value = step.value - 1 }, modifier = Modifier.weight(1f)) {
                          Text(if (step.value == 0) tx(language, "Abbrechen", "Cancel", "Cancel", "Cancel", "Cancel") else tx(language, "Zurück", "Back", "Back", "Back", "Back"))
                        }
                        // Next is shown only before the last index of `steps`. With five labels,
                        // `lastIndex` is 4, so Next appears on steps 0–3 and step 4 offers only
                        // the publish button. With an empty list, `lastIndex` is -1 and Next never
                        // shows.
                        if (step.value < steps.lastIndex) {
                          // Next advances by exactly one and only when `canContinue` returns true.
                          // Nothing else happens here when it returns false, so any feedback must
                          // come from `canContinue` itself.
                          Button(onClick = { if (canContinue(language, step, title, description, category, eventDate, eventTime, city, venue)) step.value = step.value + 1 }, modifier = Modifier.weight(1f)) {
                            Text(tx(language, "Weiter", "Next", "Next", "Next", "Next"))
                          }
                        }
                      }
                    }
  }
}
