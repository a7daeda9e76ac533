// Stand-in for the GardaLio app's own HTTP JSON API server (the real one cannot be had).
// Shared helpers: authentication, look-ups, notifications and the JSON shapes the app parses.
// Rule for every shape: a value that is not there is left out, never sent as JSON null.
package com.gardalio.apiserver

import org.json.JSONArray
import org.json.JSONObject
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Base64

internal val LANGUAGES = setOf("de", "en", "el", "ru", "zh")
internal val EMAIL_REGEX = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
internal val CYPRUS: ZoneId = ZoneId.of("Asia/Nicosia")

internal fun sanitizeLanguage(value: String): String = value.trim().lowercase().take(2).takeIf { it in LANGUAGES } ?: "de"

/** Accepts YYYY-MM-DD (optionally followed by a time), DD.MM.YYYY and DD/MM/YYYY. */
internal fun parseBirthDate(text: String): LocalDate {
    val t = text.trim()
    val patterns = listOf("yyyy-MM-dd", "dd.MM.yyyy", "d.M.yyyy", "dd/MM/yyyy")
    for (p in patterns) {
        runCatching { return LocalDate.parse(if (p == "yyyy-MM-dd") t.take(10) else t, DateTimeFormatter.ofPattern(p)) }
    }
    fail(400, "The date of birth must look like 1990-05-31.")
}

internal fun checkAdult(date: LocalDate) {
    if (date.isAfter(LocalDate.now())) fail(400, "The date of birth cannot be in the future.")
    if (date.isBefore(LocalDate.now().minusYears(120))) fail(400, "Please enter a real date of birth.")
    if (date.plusYears(18).isAfter(LocalDate.now())) fail(400, "GardaLio is for adults only; you must be at least 18 years old.")
}

/** ISO date-time with offset; without an offset Cyprus time is assumed; a bare date means midnight. */
internal fun parseStart(text: String): Instant {
    val t = text.trim()
    runCatching { return OffsetDateTime.parse(t).toInstant() }
    runCatching { return Instant.parse(t) }
    runCatching { return LocalDateTime.parse(t).atZone(CYPRUS).toInstant() }
    runCatching { return LocalDate.parse(t).atStartOfDay(CYPRUS).toInstant() }
    fail(400, "starts_at must be an ISO date and time such as 2025-06-01T18:30:00+03:00.")
}

/** Decodes raw base64 or a data URL. Returns the mime type (from the data URL or the file's magic bytes). */
internal fun decodeImage(input: String, maxBytes: Int, declaredMime: String = ""): Pair<String, ByteArray> {
    var text = input.trim()
    var mime = declaredMime.trim().lowercase()
    if (text.isEmpty()) fail(400, "No image was sent.")
    if (text.startsWith("data:")) {
        val header = text.substringBefore(',')
        mime = header.removePrefix("data:").substringBefore(';').lowercase().ifEmpty { mime }
        text = text.substringAfter(',', "")
    }
    text = text.filterNot { it.isWhitespace() }.replace('-', '+').replace('_', '/')
    val bytes = try {
        if (!text.trimEnd('=').all { it in 'A'..'Z' || it in 'a'..'z' || it in '0'..'9' || it == '+' || it == '/' }) throw IllegalArgumentException()
        Base64.getDecoder().decode(text.trimEnd('=').let { it + "=".repeat((4 - it.length % 4) % 4) })
    } catch (e: IllegalArgumentException) {
        fail(400, "The image is not valid base64.")
    }
    if (bytes.isEmpty()) fail(400, "The image is empty.")
    if (bytes.size > maxBytes) fail(400, "The image is too large (at most ${maxBytes / (1024 * 1024)} MB).")
    val sniffed = when {
        bytes.size > 3 && bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte() -> "image/jpeg"
        bytes.size > 8 && bytes[0] == 0x89.toByte() && bytes[1] == 'P'.code.toByte() -> "image/png"
        bytes.size > 12 && String(bytes, 0, 4, Charsets.ISO_8859_1) == "RIFF" &&
            String(bytes, 8, 4, Charsets.ISO_8859_1) == "WEBP" -> "image/webp"
        bytes.size > 6 && String(bytes, 0, 3, Charsets.ISO_8859_1) == "GIF" -> "image/gif"
        else -> ""
    }
    val result = sniffed.ifEmpty { mime }
    if (result !in setOf("image/jpeg", "image/jpg", "image/png", "image/webp", "image/gif")) {
        fail(400, "The image must be a JPEG, PNG, WebP or GIF file.")
    }
    return (if (result == "image/jpg") "image/jpeg" else result) to bytes
}

internal fun extensionFor(mime: String) = when (mime) {
    "image/png" -> "png"; "image/webp" -> "webp"; "image/gif" -> "gif"; else -> "jpg"
}

/** JSONObject.put that leaves the key out for null values (org.json already does; this documents it). */
internal fun JSONObject.putIf(key: String, value: Any?): JSONObject = if (value == null) this else put(key, value)

internal class Api(
    val store: Store,
    val settings: ServerSettings,
    val adminEmails: Set<String>,
    val baseUrl: () -> String,
) {
    // ---- authentication and look-ups -------------------------------------------------------

    fun me(c: Call): User {
        if (c.bearer.isEmpty()) fail(401, "Please sign in first.")
        val id = store.tokens[c.bearer] ?: fail(401, "Your session has expired. Please sign in again.")
        val user = store.users[id] ?: fail(401, "Your session has expired. Please sign in again.")
        applyAdmin(user)
        return user
    }

    fun applyAdmin(user: User) {
        if (user.email.lowercase() in adminEmails) user.role = "admin"
    }

    fun issueToken(user: User): String = newToken().also { store.tokens[it] = user.id }

    fun userOr404(id: String): User = store.users[id] ?: fail(404, "Member not found.")

    fun eventOr404(id: String): Event = store.events[id] ?: fail(404, "Meetup not found.")

    fun blockedEitherWay(a: User, b: User) = b.id in a.blocks || a.id in b.blocks

    fun canSeeEvent(viewer: User, e: Event): Boolean {
        val creator = store.users[e.creatorId]
        if (creator != null && creator.id != viewer.id && blockedEitherWay(viewer, creator) && !viewer.isStaff) return false
        if (e.visibility == "public" || e.visibility == "business") return true
        return viewer.isStaff || viewer.id == e.creatorId || viewer.id in e.participants || viewer.id in e.invited
    }

    fun visibleEventOr404(viewer: User, id: String): Event = eventOr404(id).also {
        if (!canSeeEvent(viewer, it)) fail(404, "Meetup not found.")
    }

    fun joinedEvents(user: User) = store.events.values.filter { it.participants[user.id]?.status == "joined" }

    fun sharedEvents(a: User, b: User) = store.events.values.count {
        it.participants[a.id]?.status == "joined" && it.participants[b.id]?.status == "joined"
    }

    fun checkedInTogether(a: User, b: User) = store.events.values.any {
        it.participants[a.id]?.checkedIn == true && it.participants[b.id]?.checkedIn == true
    }

    // ---- notifications ---------------------------------------------------------------------

    /** Creates a notification unless the receiver muted/blocked the actor or switched [setting] off. */
    fun notify(
        to: User, type: String, title: String, body: String,
        entityType: String = "", entityId: String = "", actor: User? = null, setting: String? = null,
    ): Notification? {
        if (actor != null) {
            if (actor.id == to.id || actor.id in to.mutes || actor.id in to.blocks || to.id in actor.blocks) return null
        }
        if (setting != null && to.notificationSettings[setting] == false) return null
        val n = Notification(newId("ntf"), to.id, type, title, body, entityType, entityId, actor?.id ?: "", now())
        store.notifications += n
        return n
    }

    // ---- JSON shapes -----------------------------------------------------------------------

    fun userJson(u: User): JSONObject = JSONObject()
        .put("id", u.id).put("email", u.email).put("display_name", u.displayName)
        .put("profile_type", u.profileType).put("city", u.city)
        .put("preferred_language", u.language).put("bio", u.bio).put("avatar_url", u.avatarUrl)
        .put("premium_tier", u.premiumTier).put("role", u.role).put("verified", u.verified)
        .put("trust_score", u.trustScore).put("radius_km", u.radiusKm)
        .put("birth_date_set", u.birthDate != null)
        .put("avatar_pending", store.profileRequests.any { it.userId == u.id && it.requestType == "avatar" && it.status == "pending" })
        .put("age_visible", u.ageVisible)
        .putIf("age", u.age())
        .put("created_at", u.createdAt)

    fun memberJson(viewer: User, m: User, participation: Participation? = null, status: String? = null): JSONObject {
        val self = viewer.id == m.id
        val fav = viewer.favoriteUsers[m.id]
        return JSONObject()
            .put("id", m.id).put("display_name", m.displayName).put("profile_type", m.profileType)
            .put("city", if (!self && m.privacy.locationVisibility == "hidden") "" else m.city)
            .put("avatar_url", m.avatarUrl).put("premium_tier", m.premiumTier).put("role", m.role)
            .put("verified", m.verified).put("trust_score", m.trustScore)
            .put("is_favorite", fav != null).putIf("favorite_created_at", fav)
            .put("shared_events", if (self) 0 else sharedEvents(viewer, m))
            .put("checked_in_together", !self && checkedInTogether(viewer, m))
            .putIf("status", status ?: participation?.status)
            .putIf("attendance_confirmed", participation?.attendanceConfirmed)
            .putIf("age", if (m.ageVisible || self) m.age() else null)
            .putIf("avatar_pending", if (self) userJson(m).getBoolean("avatar_pending") else null)
    }

    fun eventJson(viewer: User, e: Event): JSONObject {
        val mine = e.participants[viewer.id]
        val joined = e.withStatus("joined")
        val creator = store.users[e.creatorId]
        val insider = viewer.id == e.creatorId || mine?.status == "joined" || viewer.isStaff
        val fav = viewer.favoriteEvents[e.id]
        val chat = store.chats[e.chatId]
        val official = creator?.isStaff == true
        val captain = creator?.let {
            JSONObject().put("user_id", it.id).put("display_name", it.displayName).put(
                "badge_label", when {
                    it.isStaff -> "Team GardaLio"
                    it.premiumTier == "business" || it.profileType == "business" -> "Business host"
                    it.verified -> "Verified host"
                    else -> "Host"
                }
            )
        }
        val previews = JSONArray()
        joined.take(5).mapNotNull { store.users[it] }.forEach {
            previews.put(JSONObject().put("id", it.id).put("display_name", it.displayName).put("avatar_url", it.avatarUrl))
        }
        return JSONObject()
            .put("id", e.id).put("title", e.title).put("description", e.description).put("city", e.city)
            .put("venue", e.venue).put("starts_at", e.startsAt).put("category", e.category)
            .put("max_participants", e.maxParticipants).put("visibility", e.visibility)
            .put("participant_details", e.participantDetails).put("gender_restriction", e.genderRestriction)
            .put("age_recommendation", e.ageRecommendation).put("age_delta", e.ageDelta)
            .put("participants", joined.size).put("participant_previews", previews)
            .put("waitlist_count", e.withStatus("waitlisted").size)
            .put("declined_count", e.withStatus("declined").size)
            .putIf("user_status", mine?.status)
            .put("checked_in", mine?.checkedIn == true)
            .putIf("invite_code", if (insider) e.inviteCode else null)
            .put("invite_count", e.invited.size + e.emailInvites.size)
            .put("creator_id", e.creatorId)
            .putIf("latitude", e.latitude).putIf("longitude", e.longitude)
            .put("is_favorite", fav != null).putIf("favorite_created_at", fav)
            .putIf("chat_id", if (chat != null && viewer.id in chat.memberIds) chat.id else null)
            .put("is_official", official).put("is_highlighted", official)
            .put("attendance_confirmed", mine?.attendanceConfirmed == true)
            .putIf("captain", captain)
            .putIf("image_url", e.imageUrl.ifEmpty { null })
            .put("host_business", creator?.profileType == "business" || creator?.premiumTier == "business")
            .put("activity", e.activity).put("language", e.language)
            .put("has_started", !e.startsInstant.isAfter(Instant.now()))
            .put("is_invited", viewer.id in e.invited)
            .put("created_at", e.createdAt)
    }

    fun groupJson(viewer: User, g: Group): JSONObject {
        val mine = g.members[viewer.id]
        val chat = store.chats[g.chatId]
        return JSONObject()
            .put("id", g.id).put("title", g.title).put("description", g.description).put("city", g.city)
            .put("category", g.category).put("visibility", g.visibility).put("creator_id", g.creatorId)
            .putIf("chat_id", if (chat != null && viewer.id in chat.memberIds) chat.id else null)
            .put("member_count", g.members.values.count { it.status == "member" })
            .putIf("user_status", mine?.status)
            .putIf("user_role", if (mine?.status == "member") mine.role else null)
            .put("created_at", g.createdAt)
    }

    fun chatTitle(viewer: User, chat: Chat): String = when (chat.type) {
        "direct" -> chat.memberIds.firstOrNull { it != viewer.id }?.let { store.users[it]?.displayName } ?: "Chat"
        "event" -> store.events[chat.eventId]?.title ?: chat.title
        else -> store.groups[chat.groupId]?.title ?: chat.title
    }

    fun chatJson(viewer: User, chat: Chat): JSONObject {
        val last = chat.messages.lastOrNull()
        val members = JSONArray()
        chat.memberIds.mapNotNull { store.users[it] }.take(20).forEach { members.put(memberJson(viewer, it)) }
        return JSONObject()
            .put("id", chat.id).put("type", chat.type).put("title", chatTitle(viewer, chat))
            .putIf("event_id", chat.eventId.ifEmpty { null }).putIf("group_id", chat.groupId.ifEmpty { null })
            .putIf("last_message", last?.body).put("last_at", last?.createdAt ?: chat.createdAt)
            .put("member_count", chat.memberIds.size).put("members", members)
    }

    fun messageJson(m: Message): JSONObject = JSONObject()
        .put("id", m.id).put("chat_id", m.chatId).put("sender_id", m.senderId)
        .put("sender_name", store.users[m.senderId]?.displayName ?: "Former member")
        .put("body", m.body).put("created_at", m.createdAt)

    fun notificationJson(n: Notification): JSONObject {
        val actor = store.users[n.actorUserId]
        return JSONObject()
            .put("id", n.id).put("type", n.type).put("title", n.title).put("body", n.body)
            .putIf("entity_type", n.entityType.ifEmpty { null }).putIf("entity_id", n.entityId.ifEmpty { null })
            .putIf("actor_user_id", actor?.id).putIf("actor_name", actor?.displayName)
            .putIf("actor_avatar_url", actor?.avatarUrl?.ifEmpty { null })
            .put("created_at", n.createdAt).putIf("read_at", n.readAt.ifEmpty { null })
    }

    fun requestJson(r: ProfileRequest): JSONObject = JSONObject()
        .put("id", r.id).put("request_type", r.requestType).put("status", r.status)
        .put("public_url", r.publicUrl).put("created_at", r.createdAt)
        .putIf("reviewed_at", r.reviewedAt.ifEmpty { null })

    fun relationJson(targetId: String, rel: Relation): JSONObject {
        val t = store.users[targetId]
        val target = JSONObject()
        if (t != null) {
            target.put("display_name", t.displayName).put("city", t.city).put("avatar_url", t.avatarUrl)
                .put("verified", t.verified).put("trust_score", t.trustScore)
        }
        return JSONObject().put("target_user_id", targetId).put("reason", rel.reason)
            .put("created_at", rel.createdAt).put("target", target)
    }

    fun media(c: Call): Any = store.media[c.param("kind") + "/" + c.param("file")] ?: fail(404, "File not found.")
}
