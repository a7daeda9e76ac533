package com.gardalio.app

import android.content.Context
import android.content.Intent
import java.time.Duration
import java.time.Instant
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

// starts_at carries its own offset ("2025-06-14T18:30:00+03:00"); an unreadable value gives null.
private fun eventStart(startsAt: String): OffsetDateTime? = runCatching { OffsetDateTime.parse(startsAt.trim()) }.getOrNull()

/** True once the server says so or the start time has passed. */
internal fun eventHasStarted(event: CyprusEvent, now: Instant = Instant.now()): Boolean =
    event.hasStarted || eventStart(event.startsAt)?.toInstant()?.let { !it.isAfter(now) } == true

/** Check-in opens an hour before the start and closes six hours after it. */
internal fun isCheckInWindow(event: CyprusEvent, now: Instant = Instant.now()): Boolean {
    val start = eventStart(event.startsAt)?.toInstant() ?: return false
    return !now.isBefore(start.minus(Duration.ofHours(1))) && !now.isAfter(start.plus(Duration.ofHours(6)))
}

/** The member statuses of a meetup that have a label. */
internal val KnownParticipationStates = setOf("joined", "waitlisted", "declined")

internal fun participationLabel(status: String, language: String): String = when (status) {
    "joined" -> tx(language, "Dabei", "Joined", "Συμμετέχει", "Участвует", "已参加")
    "waitlisted" -> tx(language, "Warteliste", "Waitlist", "Λίστα αναμονής", "Лист ожидания", "候补")
    "declined" -> tx(language, "Abgesagt", "Declined", "Αρνήθηκε", "Отказ", "已拒绝")
    else -> status
}

/** Flag of the meetup language, or "" when it has none. */
internal fun eventLanguageFlag(code: String): String = when (code.trim().lowercase()) {
    "de" -> "🇩🇪"
    "en" -> "🇬🇧"
    "el" -> "🇬🇷"
    "ru" -> "🇷🇺"
    "zh" -> "🇨🇳"
    else -> ""
}

/** Chips for a highlighted meetup and a business host; the business visibility chip already says the latter. */
internal fun eventTierBadges(event: CyprusEvent, language: String): List<String> = buildList {
    if (event.isHighlighted) add(tx(language, "★ Highlight", "★ Highlight", "★ Προβολή", "★ Выделено", "★ 精选"))
    if (event.hostBusiness && event.visibility != "business") add(tx(language, "Business-Gastgeber", "Business host", "Επαγγελματίας διοργανωτής", "Бизнес-организатор", "商家主办"))
}

/** (date, time) of starts_at in the meetup's own time; an unreadable value is shown as it is. */
internal fun eventDateTimeLabels(startsAt: String, language: String): Pair<String, String> {
    val start = eventStart(startsAt) ?: return startsAt.take(10) to startsAt.drop(11).take(5)
    val date = start.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL).withLocale(Locale.forLanguageTag(sanitizeLanguage(language))))
    return date to start.format(DateTimeFormatter.ofPattern("HH:mm"))
}

/** "about 30", or "25–35" when a spread is set. */
internal fun ageRecommendationLabel(event: CyprusEvent, language: String): String =
    if (event.ageDelta > 0) "${(event.ageRecommendation - event.ageDelta).coerceAtLeast(0)}–${event.ageRecommendation + event.ageDelta}"
    else tx(language, "ca. ${event.ageRecommendation}", "about ${event.ageRecommendation}", "περίπου ${event.ageRecommendation}", "около ${event.ageRecommendation}", "约 ${event.ageRecommendation}")

/** Title, time, place and a link to the meetup; the link's host is the API server's. */
internal fun eventShareText(context: Context, event: CyprusEvent, language: String): String {
    val (date, time) = eventDateTimeLabels(event.startsAt, language)
    val place = listOf(event.venue, event.city).filter { it.isNotBlank() }.distinct().joinToString(", ")
    val link = SessionStore(context).apiUrl().removeSuffix("/api") + "/events/" + event.id
    return buildList {
        add(event.title)
        add("📅 $date, $time")
        if (place.isNotBlank()) add("📍 $place")
        if (event.inviteCode.isNotBlank()) add(tx(language, "Einladungscode", "Invite code", "Κωδικός πρόσκλησης", "Код приглашения", "邀请码") + ": " + event.inviteCode)
        add(link)
    }.joinToString("\n")
}

/** Opens the system share chooser with the meetup text. */
internal fun shareEvent(context: Context, event: CyprusEvent, language: String) {
    val send = Intent(Intent.ACTION_SEND).setType("text/plain")
        .putExtra(Intent.EXTRA_SUBJECT, event.title)
        .putExtra(Intent.EXTRA_TEXT, eventShareText(context, event, language))
    context.startActivity(Intent.createChooser(send, tx(language, "Treffen teilen", "Share meetup", "Κοινοποίηση", "Поделиться", "分享聚会")))
}
