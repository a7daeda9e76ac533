/*
 * Builds the meetup's overflow menu as a column of action buttons; all the state it touches
 * belongs to the caller. The share and invite buttons only set the caller's sheet flags, and the
 * detail screen watches those flags to draw its share sheet or invite sheet. The other buttons
 * write a localized message into status, and the template button also overwrites the note, city
 * and date inputs. Which buttons appear depends on canShareEvent, canInvite and whether the event
 * has started.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

/**
 * Event action menu. Every button first sets showEventMenu to false, closing the menu before doing
 * its own work.
 */
internal class TileDetailEventMenu(
    private val canShareEvent: Boolean,
    private val language: String,
    private val showEventMenu: MutableState<Boolean>,
    private val showShareSheet: MutableState<Boolean>,
    private val canInvite: Boolean,
    private val showInvite: MutableState<Boolean>,
    private val event: CyprusEvent,
    private val status: MutableState<String>,
    private val note: MutableState<String>,
    private val city: MutableState<String>,
    private val date: MutableState<String>,
) {
    /**
     * Button order is fixed: share (optional), one invite variant (optional), participant list,
     * template, group chat.
     */
    @Composable
    operator fun invoke() {
        // Zero spacing places the buttons directly against each other.
        Column(verticalArrangement = Arrangement.spacedBy(0.dp)) {
        // tx takes the German, English, Greek, Russian and Chinese texts in that order.
        if (canShareEvent) {
            // Appears only when the caller passes canShareEvent as true.
            EventActionButton(
                tx(language, "Treffen teilen", "Share meetup", "Κοινοποίηση", "Поделиться", "分享聚会")
            ) {
                showEventMenu.value = false
                // Only raises the flag; the share sheet is drawn by whatever observes
                // showShareSheet.
                showShareSheet.value = true
            }
        }
        // At most one invite button appears. The working one shows when canInvite is true;
        // otherwise an informational one shows, but only before the event has started. After the
        // start neither appears.
        if (canInvite) {
            EventActionButton(
                tx(language, "Leute einladen", "Invite people", "Πρόσκληση ατόμων", "Пригласить людей", "邀请他人")
            ) {
                showEventMenu.value = false
                // Hands off to the invite sheet through the shared flag.
                showInvite.value = true
            }
        } else if (!eventHasStarted(event)) {
            // Reached only when canInvite is false and the event has not started; it opens nothing
            // and only explains how invites are sent.
            EventActionButton(
                tx(
                    language,
                    "Nutzer einladen",
                    "Invite users",
                    "Πρόσκληση",
                    "Пригласить",
                    "邀请用户"
                )
            ) {
                showEventMenu.value = false
                status.value =
                    tx(
                        language,
                        "Einladungen laufen über den Invite-Code und die Teilen-Aktion.",
                        "Invites use the invite code and share action.",
                        "Οι προσκλήσεις γίνονται μέσω κωδικού και κοινοποίησης.",
                        "Приглашения через код и отправку.",
                        "邀请通过邀请码和分享发送。"
                    )
            }
        }
        // Always shown. The counts come from the event object passed in, not from a freshly loaded
        // participant list.
        EventActionButton(
            tx(language, "Teilnehmerliste", "Participant list", "Συμμετέχοντες", "Участники", "参与者列表")
        ) {
            showEventMenu.value = false
            // Example: 12 joined of 20, with 3 waiting, gives "12/20 participants, 3 waitlist".
            status.value =
                "${event.participants}/${event.maxParticipants} ${tx(language, "Teilnehmer", "participants", "συμμετέχοντες", "участников", "参与者")}, " +
                    "${event.waitlistCount} ${tx(language, "Warteliste", "waitlist", "λίστα αναμονής", "лист ожидания", "候补")}"
        }
        // Always shown; it copies this meetup's description, city and start date into the note
        // form's inputs.
        EventActionButton(
            tx(language, "Als Vorlage verwenden", "Use as template", "Χρήση ως πρότυπο", "Использовать как шаблон", "作为模板")
        ) {
            showEventMenu.value = false
            // Overwrites the current note, city and date inputs without asking.
            note.value = event.description
            city.value = event.city
            // Keeps at most the first 10 characters of startsAt. Shorter values are copied whole.
            date.value = event.startsAt.take(10)
            // Confirms the copy in the shared status line, which the note form displays.
            status.value =
                tx(
                    language,
                    "Vorlage in die Eingabe uebernommen.",
                    "Template copied into input.",
                    "Το πρότυπο αντιγράφηκε.",
                    "Шаблон скопирован.",
                    "模板已复制到输入。"
                )
        }
        // Always shown, whatever the user's role or the event's state.
        EventActionButton(
            tx(language, "Gruppenchat", "Group chat", "Ομαδικό chat", "Групповой чат", "群聊")
        ) {
            showEventMenu.value = false
            // Only posts a status message. No chat is opened.
            status.value =
                tx(
                    language,
                    "Event-Gruppenchat folgt über den bestehenden Chat-Bereich.",
                    "Event group chat follows via the chat area.",
                    "Το event group chat θα συνδεθεί με τα chats.",
                    "Чат события будет через раздел чатов.",
                    "活动群聊将通过聊天区接入。"
                )
        }
        }
    }
}
