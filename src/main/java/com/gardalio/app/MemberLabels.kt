/*
 * Turns stored visibility and profile-type codes into labels in the app's five languages, and
 * joins a member's profile type and city into one subtitle line.
 */
package com.gardalio.app

/** Who a meetup is open to: everyone, premium members only, or a business host's guests. */
internal fun visibilityLabel(visibility: String, language: String): String = when (visibility) {
    "closed" -> tx(language, "Geschlossen (Premium)", "Closed (premium)", "Κλειστό (premium)", "Закрытое (премиум)", "封闭（高级）")
    "business" -> tx(language, "Business", "Business", "Επαγγελματικό", "Бизнес", "商务")
    "members" -> tx(language, "Mitglieder", "Members", "Μέλη", "Участники", "成员")
    "private" -> tx(language, "Privat", "Private", "Ιδιωτικό", "Приватное", "私密")
    else -> tx(language, "Öffentlich", "Public", "Δημόσιο", "Открытое", "公开")
}

/** The profile types a member can choose, in display order. */
internal val ProfileTypes = listOf("expat", "local", "visitor", "business")

/**
 * Unknown types are shown as their raw code, unlike visibilityLabel, which labels any unknown
 * value as public.
 */
internal fun profileTypeLabel(profileType: String, language: String): String = when (profileType) {
    "expat" -> tx(language, "Expat", "Expat", "Expat", "Экспат", "外籍居民")
    "local" -> tx(language, "Einheimisch", "Local", "Ντόπιος", "Местный", "本地人")
    "visitor" -> tx(language, "Zu Besuch", "Visitor", "Επισκέπτης", "Гость", "访客")
    "business" -> tx(language, "Business", "Business", "Επιχείρηση", "Бизнес", "商家")
    else -> profileType
}

/**
 * Blank parts are dropped before joining: a blank city gives only the type label, and a blank type
 * falls through to an empty string and leaves only the city.
 */
internal fun memberSubtitle(profileType: String, city: String, language: String): String =
    listOf(profileTypeLabel(profileType, language), city).filter { it.isNotBlank() }.joinToString(" · ")
