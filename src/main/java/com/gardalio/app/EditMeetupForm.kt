/*
 * Renders the edit form for an existing meetup into the caller's layout and turns the edited
 * values into one update request. Every input reads and writes a MutableState owned by the caller,
 * so edits survive recomposition and stay visible outside this form. Pressing save sets managing
 * to true, which disables both buttons until the update callback clears it again. That callback
 * also records the returned message and passes any updated event to onEventUpdated. The delete
 * button only raises confirmDelete and leaves the deletion to whoever observes that flag.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Holds no state of its own, only references to the caller's states and callbacks, so the caller
 * must pass the same state objects on each recomposition for edits to persist. onUpdateEvent takes
 * its arguments by position, in the order built in the save handler, with the completion callback
 * last.
 */
internal class EditMeetupForm(
    private val language: String,
    private val editTitle: MutableState<String>,
    private val editDescription: MutableState<String>,
    private val editCategory: MutableState<String>,
    private val editActivity: MutableState<String>,
    private val editLanguage: MutableState<String>,
    private val user: UserProfile,
    private val event: CyprusEvent?,
    private val editVisibility: MutableState<String>,
    private val editMaxParticipants: MutableState<String>,
    private val editParticipantDetails: MutableState<String>,
    private val editGenderRestriction: MutableState<String>,
    private val editAgeRecommendation: MutableState<Int>,
    private val editAgeDelta: MutableState<Int>,
    private val editDate: MutableState<String>,
    private val editTime: MutableState<String>,
    private val managing: MutableState<Boolean>,
    private val onUpdateEvent: (
        CyprusEvent,
        String,
        String,
        String,
        String,
        String,
        String,
        Int,
        String,
        String,
        String,
        Int,
        Int,
        String,
        String,
        (CyprusEvent?, String?) -> Unit
    ) -> Unit,
    private val editCity: MutableState<String>,
    private val editVenue: MutableState<String>,
    private val manageStatus: MutableState<String>,
    private val onEventUpdated: (CyprusEvent) -> Unit,
    private val confirmDelete: MutableState<Boolean>,
) {
    /**
     * Lays the fields out top to bottom, with fixed spacers between them and the two action
     * buttons at the end.
     */
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
            // Each text field shows the state's current value and writes every keystroke straight
            // back to that state.
            GlassTextField(tx(language, "Titel", "Title", "Τίτλος", "Название", "标题"), editTitle.value, { editTitle.value = it })
            Spacer(Modifier.height(8.dp))
            // minLines = 6 gives the description a taller box than the one-line fields.
            GlassTextField(tx(language, "Infotext", "Info text", "Info text", "Info text", "Info text"), editDescription.value, { editDescription.value = it }, minLines = 6)
            Spacer(Modifier.height(8.dp))
            // weight(1f) on both boxes splits the row evenly, so city and meeting point share the
            // width equally.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                Box(modifier = Modifier.weight(1f)) {
                    GlassTextField(t(language, "city"), editCity.value, { editCity.value = it })
                }
                Box(modifier = Modifier.weight(1f)) {
                    GlassTextField(tx(language, "Treffpunkt", "Meeting point", "Σημείο συνάντησης", "Место встречи", "集合地点"), editVenue.value, { editVenue.value = it })
                }
            }
            Spacer(Modifier.height(8.dp))
            // Date and time are free text and are not checked here; on save they are pasted
            // verbatim into the start timestamp.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                Box(modifier = Modifier.weight(1f)) {
                    GlassTextField(
                        tx(language, "Datum", "Date", "Ημερομηνία", "Дата", "日期"),
                        editDate.value,
                        { editDate.value = it }
                    )
                }
                Box(modifier = Modifier.weight(1f)) {
                    GlassTextField(tx(language, "Uhrzeit", "Time", "Ώρα", "Время", "时间"), editTime.value, { editTime.value = it })
                }
            }
            Spacer(Modifier.height(8.dp))
            // Category and activity arrive in one callback and are stored together, so a picked
            // activity always lands with its category.
            CategoryPicker(language, editCategory.value, editActivity.value) { cat, act ->
                editCategory.value = cat
                editActivity.value = act
            }
            Spacer(Modifier.height(8.dp))
            EventLanguagePicker(language, editLanguage.value) { editLanguage.value = it }
            Spacer(Modifier.height(8.dp))
            // Any tier other than "free" counts as premium, and admins and moderators qualify
            // whatever their tier.
            val premiumAllowed = user.premiumTier != "free" || listOf("admin", "moderator").contains(user.role)
            // Allowing business visibility when the event already has it lets an event keep that
            // setting when it is edited by a user who could not create business events.
            val allowedBusinessVisibility = canCreateBusinessEvent(user) || event?.visibility == "business"
            VisibilityPicker(language, editVisibility.value, premiumAllowed, allowedBusinessVisibility) { editVisibility.value = it }
            Spacer(Modifier.height(8.dp))
            // Parsed only on save, where non-numbers fall back to the event's current limit and
            // numbers are clamped to 2..100.
            GlassTextField(tx(language, "Teilnehmerlimit", "Participant limit", "Όριο συμμετεχόντων", "Лимит участников", "人数上限"), editMaxParticipants.value, { editMaxParticipants.value = it })
            Spacer(Modifier.height(8.dp))
            GlassTextField(tx(language, "Nur für Teilnehmer sichtbar", "Visible only to participants", "Ορατό μόνο στους συμμετέχοντες", "Видно только участникам", "仅参与者可见"), editParticipantDetails.value, { editParticipantDetails.value = it })
            Spacer(Modifier.height(8.dp))
            GenderRestrictionPicker(language, editGenderRestriction.value) { editGenderRestriction.value = it }
            Spacer(Modifier.height(8.dp))
            // Recommendation and delta are stored together from a single callback.
            AgeRecommendationPicker(language, editAgeRecommendation.value, editAgeDelta.value) { rec, delta ->
                editAgeRecommendation.value = rec
                editAgeDelta.value = delta
            }
            Spacer(Modifier.height(10.dp))
            // On save, date and time become "<date>T<time>:00" plus cyprusOffset's suffix, so time
            // "18:30" gives "…T18:30:00" followed by the offset. For the participant limit, "150"
            // becomes 100, "1" becomes 2, and "abc" keeps event.maxParticipants.
            Button(
                onClick = {
                    val date = editDate.value
                    val time = editTime.value
                    val newStartsAt = "${date}T${time}:00${cyprusOffset(date, time)}"
                    val newMaxParticipants = editMaxParticipants.value.toIntOrNull()?.coerceIn(2, 100) ?: event!!.maxParticipants
                    val newAgeRecommendation = editAgeRecommendation.value
                    val newAgeDelta = editAgeDelta.value
                    managing.value = true
                    onUpdateEvent(
                        event!!,
                        editTitle.value,
                        editDescription.value,
                        editCity.value,
                        editVenue.value,
                        newStartsAt,
                        editCategory.value,
                        newMaxParticipants,
                        editVisibility.value,
                        editParticipantDetails.value,
                        editGenderRestriction.value,
                        newAgeRecommendation,
                        newAgeDelta,
                        editActivity.value,
                        editLanguage.value
                    ) { updated, message ->
                        managing.value = false
                        // Runs for success and failure alike, so the status is rewritten and the
                        // buttons are re-enabled either way.
                        writeManageStatus(manageStatus, message)
                        // When no updated event comes back, the edit states keep the user's input
                        // so they can retry.
                        if (updated != null) onEventUpdated(updated)
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !managing.value,
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = OmazingTheme.colors.accent, contentColor = OmazingTheme.colors.onAccent)
            ) { with(SaveChangesLabel(language, managing)) { SaveChangesLabel() } }
            // Only asks for confirmation through the shared flag, and is disabled while an update
            // is in flight.
            OutlinedButton(
                onClick = { confirmDelete.value = true },
                enabled = !managing.value,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp)
            ) { with(DeleteMeetupLabel(language)) { Content() } }
    }
}
