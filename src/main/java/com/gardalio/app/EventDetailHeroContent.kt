/*
 * Renders the upper part of an event's detail view inside a caller's Column. It shows a cover
 * image or fallback band, then caller-supplied image controls, the title and body, and a block of
 * date, time, place, category and language lines. Below that come the participation buttons or a
 * started note, attendee counts, the user's status line, and a chip row with an optional share
 * button. All inputs come through the constructor. The class writes only two MutableState values:
 * imageFailed, when the image fails to load, and confirmDecline, to ask for a decline
 * confirmation. User actions leave through the onComing, onDecline and onShare callbacks.
 */
package com.gardalio.app

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.shape.CircleShape

/**
 * Holds everything one detail render needs. The Boolean flags coming, busy and declined decide
 * which buttons look selected or enabled and what a tap does. The two MutableState fields are
 * shared with the caller, so writes here are seen there and trigger recomposition.
 */
internal class EventDetailHeroContent(
    private val event: CyprusEvent,
    private val language: String,
    private val imageControls: @Composable ColumnScope.() -> Unit,
    private val textParts: EventTextParts,
    private val coming: Boolean,
    private val busy: Boolean,
    private val onComing: () -> Unit,
    private val declined: Boolean,
    private val confirmDecline: MutableState<Boolean>,
    private val onDecline: () -> Unit,
    private val imageFailed: MutableState<Boolean>,
    private val dateLabel: String,
    private val timeLabel: String,
    private val canShare: Boolean,
    private val onShare: () -> Unit
) {
    /**
     * An extension on ColumnScope, so it must be called inside a Column. Each child below is
     * placed in order in that column's arrangement.
     */
    @Composable
    fun ColumnScope.Content() {
                // The image is used only when the URL is non-blank and no earlier load has failed.
                // Nothing in this class sets imageFailed back to false.
                val hasImage = event.imageUrl.isNotBlank() && !imageFailed.value
                if (hasImage) Box(
                    Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The failure callback sets imageFailed. That recomposes this block into the
                    // else branch, so a broken image is replaced by EventCoverBand.
                    EventImage(event.imageUrl, event.title) { imageFailed.value = true }
                    // The flag overlay appears only when eventLanguageFlag gives a non-blank
                    // result. It is a 32dp circle with the surface color, inset 8dp from the
                    // image's top-right corner.
                    if (eventLanguageFlag(event.eventLanguage).isNotBlank()) Box(
                        Modifier.align(Alignment.TopEnd).padding(8.dp)
                            .size(32.dp)
                            .clip(CircleShape)
                            .background(OmazingTheme.colors.surface),
                        contentAlignment = Alignment.Center
                    ) { EventLanguageFlag(event, language) }
                } else EventCoverBand(event, language)

                // Caller-supplied content runs in the same ColumnScope, between the cover and the
                // title.
                imageControls()

                Text(
                    event.title,
                    color = OmazingTheme.colors.text,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.SemiBold,
                    lineHeight = 25.sp
                )

                // A blank body adds no Text, so no empty gap is left under the title.
                if (textParts.body.isNotBlank()) Text(
                    textParts.body,
                    color = OmazingTheme.colors.text,
                    fontSize = 15.sp,
                    lineHeight = 22.sp
                )

                // Date, time, place, category and language.
                HorizontalDivider(color = OmazingTheme.colors.line)

                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text("📅  $dateLabel", color = OmazingTheme.colors.text)
                    // The duration is appended with " · " only when it is non-blank. For example,
                    // timeLabel "18:00" and duration "2 h" give "🕒  18:00 · 2 h".
                    Text(
                        "🕒  $timeLabel${
                            if (textParts.duration.isNotBlank()) " · ${textParts.duration}"
                            else ""
                        }",
                        color = OmazingTheme.colors.text,
                        fontWeight = FontWeight.Bold
                    )
                    // Blank parts are dropped and duplicates removed before joining. Venue
                    // "Marina" and city "Marina" give "Marina". If both are blank the result is
                    // empty, and the line below still shows the pin alone.
                    val location =
                        listOf(event.venue, event.city).filter { it.isNotBlank() }.distinct()
                            .joinToString(", ")
                    Text("📍  $location", color = OmazingTheme.colors.text)

                    // Categories come from the LocalEventCategories composition local, so this
                    // line follows whatever the enclosing composition provides.
                    val categoryLine = eventCategoryLine(LocalEventCategories.current, event, language)
                    if (categoryLine.isNotBlank()) Text(
                        "🏷  $categoryLine",
                        color = OmazingTheme.colors.text
                    )

                    // The language line is added only when the event names a language.
                    if (event.eventLanguage.isNotBlank()) Text(
                        tx(language, "Sprache", "Language", "Γλώσσα", "Язык", "语言") + ": " + eventLanguageOptionLabel(
                            event.eventLanguage,
                            language
                        ),
                        color = OmazingTheme.colors.text
                    )
                }

                HorizontalDivider(color = OmazingTheme.colors.line)

                // Once the meetup has started, show a note instead of the
                // participation buttons.
                if (eventHasStarted(event)) {
                    // eventHasStarted is evaluated on each recomposition. Once it returns true,
                    // neither participation button is composed.
                    Text(
                        tx(
                            language,
                            "Dieses Treffen hat schon begonnen.",
                            "This meetup has already started.",
                            "Αυτή η συνάντηση έχει ήδη ξεκινήσει.",
                            "Эта встреча уже началась.",
                            "该聚会已经开始。"
                        ),
                        modifier = Modifier.fillMaxWidth(),
                        color = OmazingTheme.colors.textMuted,
                        fontWeight = FontWeight.Medium,
                        textAlign = TextAlign.Center
                    )
                } else {
                    // The button is disabled while busy. The click handler checks coming and busy
                    // again, so tapping it while already coming does nothing.
                    ParticipationChoiceButton(
                        tx(
                            language,
                            "Ich komme gern",
                            "I'd love to come",
                            "I'd love to come",
                            "I'd love to come",
                            "I'd love to come"
                        ),
                        coming,
                        OmazingTheme.colors.success,
                        !busy
                    ) {
                        if (!coming && !busy) onComing()
                    }

                    // Declining while already coming asks for confirmation first.
                    ParticipationChoiceButton(
                        tx(
                            language,
                            "Schade, ich kann leider nicht",
                            "Sorry, I can't make it",
                            "Sorry, I can't make it",
                            "Sorry, I can't make it",
                            "Sorry, I can't make it"
                        ),
                        declined,
                        OmazingTheme.colors.warning,
                        !busy
                    ) {
                        // The order of cases matters. Declined or busy ignores the tap first. If
                        // the user is coming, only confirmDecline is set, and onDecline is not
                        // called from here. Otherwise onDecline runs directly.
                        when {
                            declined || busy -> Unit
                            coming -> confirmDecline.value = true
                            else -> onDecline()
                        }
                    }
                }

                // Counts of who is coming, who declined and who is waiting.
                val expectationText = buildString {
                    // The coming and can't counts are always shown, even at zero. For example,
                    // participants 5, declinedCount 0 and waitlistCount 2 give "5 coming · 0 can't
                    // · 2 on the waitlist".
                    append(
                        tx(
                            language,
                            "${event.participants} kommen",
                            "${event.participants} coming",
                            "${event.participants} coming",
                            "${event.participants} coming",
                            "${event.participants} coming"
                        )
                    )
                    append(" · ")
                    append(
                        tx(
                            language,
                            "${event.declinedCount} können nicht",
                            "${event.declinedCount} can't",
                            "${event.declinedCount} can't",
                            "${event.declinedCount} can't",
                            "${event.declinedCount} can't"
                        )
                    )
                    // The waitlist part, with its separator, is appended only for a positive
                    // count.
                    if (event.waitlistCount > 0) {
                        append(" · ")
                        append(
                            tx(
                                language,
                                "${event.waitlistCount} auf der Warteliste",
                                "${event.waitlistCount} on the waitlist",
                                "${event.waitlistCount} on the waitlist",
                                "${event.waitlistCount} on the waitlist",
                                "${event.waitlistCount} on the waitlist"
                            )
                        )
                    }
                }
                Text(
                    expectationText,
                    modifier = Modifier.fillMaxWidth(),
                    color = OmazingTheme.colors.textMuted,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center
                )

                // Chosen from the userStatus string. Any other value yields an empty string, so no
                // status line is shown.
                val statusInfo = when (event.userStatus) {
                    "joined" -> {
                        // Free spots are clamped at zero: maxParticipants 10 with 12 participants
                        // gives 0, not -2. Only the German and English texts include this number.
                        val free = (event.maxParticipants - event.participants).coerceAtLeast(0)
                        tx(
                            language,
                            "Du bist dabei. Freiplätze: $free",
                            "You're in. Free spots: $free",
                            "You're in.",
                            "You're in.",
                            "You're in."
                        )
                    }

                    "waitlisted" -> tx(
                        language,
                        "Du stehst auf der Warteliste - wird ein Platz frei, rückst du nach.",
                        "You're on the waitlist - you'll move up when a spot opens.",
                        "You're on the waitlist.",
                        "You're on the waitlist.",
                        "You're on the waitlist."
                    )

                    "declined" -> tx(
                        language,
                        "Du hast abgesagt. Du kannst jederzeit doch noch zusagen.",
                        "You declined. You can still change your mind.",
                        "You declined.",
                        "You declined.",
                        "You declined."
                    )

                    else -> ""
                }
                if (statusInfo.isNotBlank()) Text(
                    statusInfo,
                    modifier = Modifier.fillMaxWidth(),
                    color = OmazingTheme.colors.textMuted,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center
                )

                // At most four chips are shown.
                val eventChips = buildList {
                    // Chips are added in a fixed order and then cut to the first four, so later
                    // entries are the ones dropped. For example, visibility, Official and two tier
                    // badges fill all four slots, leaving out captain, chat and attendance.
                    add(visibilityLabel(event.visibility, language))
                    if (event.isOfficial) add(
                        tx(
                            language,
                            "Offiziell",
                            "Official",
                            "Επίσημο",
                            "Официально",
                            "官方"
                        )
                    )
                    // eventTierBadges may add any number of entries, which can push the following
                    // chips past the limit.
                    addAll(eventTierBadges(event, language))
                    // Uses captainBadge as the prefix, falling back to "Captain" when it is blank.
                    if (event.captainName.isNotBlank()) add("${event.captainBadge.ifBlank { "Captain" }}: ${event.captainName}")
                    // The chat chip requires both a chat id and that the user is coming.
                    if (event.chatId.isNotBlank() && coming) add(
                        tx(
                            language,
                            "Treffen-Chat",
                            "Meetup chat",
                            "Chat συνάντησης",
                            "Чат встречи",
                            "聚会聊天"
                        )
                    )
                    // Added last, so it is the first chip dropped when four are already present.
                    if (event.attendanceConfirmed) add(
                        tx(
                            language,
                            "Teilnahme bestätigt",
                            "Attendance confirmed",
                            "Συμμετοχή confirmed",
                            "Участие подтверждено",
                            "参与已确认"
                        )
                    )
                }.take(4)

                // The outer row puts the chips and the share button side by side.
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Weight 1f gives the chips only the width left after the share button.
                    // Horizontal scrolling lets long chips scroll instead of pushing the button
                    // off screen.
                    Row(
                        Modifier.weight(1f).horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.Top
                    ) { eventChips.forEach { Badge(it) } }
                    // The share button appears only when canShare is true. Tapping it calls
                    // onShare directly.
                    if (canShare) TextButton(onShare) {
                        EventShareLabel(language)
                    }
                }
    }
}
