/*
 * Shows the confirmation card for a newly created meetup: its title, place, category and
 * visibility, a saved notice, an optional image warning, and an invite button. The button clears
 * createdEvent and sets inviteFor to the same event, so it moves the caller's shared state from
 * this card to the invite flow.
 */
package com.gardalio.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * imageWarning is only read here; createdEvent and inviteFor are written only by the button's
 * click handler.
 */
@Composable
internal fun CreateEventPanelSection(
    event: CyprusEvent,
    categoryOptions: List<EventCategoryOption>,
    language: String,
    imageWarning: MutableState<String>,
    createdEvent: MutableState<CyprusEvent?>,
    inviteFor: MutableState<CyprusEvent?>
) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(event.title, fontWeight = FontWeight.SemiBold)
        // City and venue are joined with a hyphen, e.g. "Limassol - Old Port".
        Text("${event.city} - ${event.venue}", color = OmazingTheme.colors.textMuted)
        // The category line and visibility label are both localized by helpers given the same
        // language and separated by a middle dot.
        Text("${eventCategoryLine(categoryOptions, event, language)} · ${visibilityLabel(event.visibility, language)}", color = OmazingTheme.colors.textMuted)
        Text(
            tx(
                language,
                "Das Treffen ist gespeichert und erscheint direkt in der passenden Eventliste.",
                "The meetup is saved and appears in the matching event list.",
                "Η συνάντηση αποθηκεύτηκε και εμφανίζεται στη σωστή λίστα.",
                "Встреча сохранена и появится в списке событий.",
                "聚会已保存，并会显示在对应活动列表中。"
            ),
            color = OmazingTheme.colors.textMuted
        )
        // A blank warning, including one made only of spaces, hides the line entirely.
        if (imageWarning.value.isNotBlank()) {
            Text(imageWarning.value, color = OmazingTheme.colors.danger)
        }
        OutlinedButton(
            onClick = { createdEvent.value = null; inviteFor.value = event },
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            border = BorderStroke(1.dp, OmazingTheme.colors.line)
        ) {
            Text(
                tx(
                    language,
                    "Freunde einladen",
                    "Invite friends",
                    "Πρόσκληση φίλων",
                    "Пригласить друзей",
                    "邀请好友"
                )
            )
        }
    }
}
