/*
 * Renders the host-only edit-or-delete area of a meetup: a collapsible section whose body is an
 * EditMeetupForm, followed by a status line. The class holds no state of its own. Every edit
 * field, the managing flag, manageStatus and confirmDelete are MutableState holders supplied by
 * the caller and handed straight to the form. So whatever the form writes into them, such as a
 * status after onUpdateEvent reports back, is what the caller and this section read.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class EditMeetupSection(
    private val language: String,
    private val editTitle: MutableState<String>,
    private val editDescription: MutableState<String>,
    private val editCategory: MutableState<String>,
    private val editActivity: MutableState<String>,
    private val editLanguage: MutableState<String>,
    private val user: UserProfile,
    private val event: CyprusEvent,
    private val editVisibility: MutableState<String>,
    private val editMaxParticipants: MutableState<String>,
    private val editParticipantDetails: MutableState<String>,
    private val editGenderRestriction: MutableState<String>,
    private val editAgeRecommendation: MutableState<Int>,
    private val editAgeDelta: MutableState<Int>,
    private val editDate: MutableState<String>,
    private val editTime: MutableState<String>,
    private val managing: MutableState<Boolean>,
    private val onUpdateEvent: (CyprusEvent, String, String, String, String, String, String, Int, String, String, String, Int, Int, String, String, (CyprusEvent?, String?) -> Unit) -> Unit,
    private val editCity: MutableState<String>,
    private val editVenue: MutableState<String>,
    private val manageStatus: MutableState<String>,
    private val onEventUpdated: (CyprusEvent) -> Unit,
    private val confirmDelete: MutableState<Boolean>
) {
    @Composable
    fun ColumnScope.Content() {
        Collapsible(
            tx(
                language,
                "Treffen bearbeiten oder löschen",
                "Edit or delete meetup",
                "Επεξεργασία ή διαγραφή",
                "Изменить или удалить",
                "编辑或删除聚会"
            ),
            subtitle = tx(
                language,
                "Nur für dich als Gastgeber sichtbar",
                "Only visible to you as host",
                "Ορατό μόνο σε σένα",
                "Видно только вам",
                "仅你作为发起人可见"
            )
        ) {
            // The form is built on each composition and then called with this Collapsible body's
            // receiver as its argument. The argument order must match EditMeetupForm's parameters
            // exactly, because many of them share the type MutableState<String> and a swapped pair
            // would still compile.
            EditMeetupForm(language, editTitle, editDescription, editCategory, editActivity, editLanguage, user, event, editVisibility, editMaxParticipants, editParticipantDetails, editGenderRestriction, editAgeRecommendation, editAgeDelta, editDate, editTime, managing, onUpdateEvent, editCity, editVenue, manageStatus, onEventUpdated, confirmDelete)(this)
        }
        // The status line appears only when manageStatus is non-blank, so setting it to an empty
        // or whitespace string hides it again.
        if (manageStatus.value.isNotBlank()) {
            // Failure messages start with "Event konnte" and are shown in the danger color
            Text(manageStatus.value, color = if (manageStatus.value.startsWith("Event konnte")) OmazingTheme.colors.danger else OmazingTheme.colors.accent)
        }
    }

}
