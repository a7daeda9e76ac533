// Stand-in for the GardaLio app's own HTTP JSON API server (the real one cannot be had).
// Meetups ("events"): create, edit, join/waitlist, check-in, invitations, images, favourites.
package com.gardalio.apiserver

import org.json.JSONArray
import org.json.JSONObject

private fun Api.eventReply(viewer: User, e: Event) = JSONObject().put("event", eventJson(viewer, e))

private fun quoted(e: Event) = "\u201C${e.title}\u201D"

/** Reads and checks the create/update body into [e]. */
private fun applyEventBody(c: Call, e: Event, author: User) {
    val title = c.required("title", "Title")
    if (title.length > 120) fail(400, "The title can have at most 120 characters.")
    val description = c.str("description").trim()
    if (description.length > 4000) fail(400, "The description is too long.")
    val city = c.required("city", "City")
    val venue = c.required("venue", "Venue")
    val startsAt = c.required("starts_at", "Start time")
    val instant = parseStart(startsAt)
    val category = c.required("category", "Category")
    val max = c.int("max_participants", 8)
    if (max !in 1..500) fail(400, "max_participants must be between 1 and 500.")
    val visibility = c.str("visibility").trim().ifEmpty { "public" }
    when (visibility) {
        "public" -> {}
        "closed" -> if (author.premiumTier == "free" && !author.isStaff && e.visibility != "closed")
            fail(403, "Closed meetups need a premium plan.")
        "business" -> if (author.premiumTier != "business" && author.profileType != "business" && !author.isStaff && e.visibility != "business")
            fail(403, "Business meetups need a business profile or plan.")
        else -> fail(400, "visibility must be public, closed or business.")
    }
    val ageRec = c.int("age_recommendation", 0)
    val ageDelta = c.int("age_delta", 0)
    if (ageRec !in 0..120 || ageDelta !in 0..100) fail(400, "The age recommendation is out of range.")
    val lat = c.double("latitude")
    val lon = c.double("longitude")
    if (lat != null && lat !in -90.0..90.0 || lon != null && lon !in -180.0..180.0) fail(400, "The coordinates are out of range.")
    e.title = title; e.description = description; e.city = city; e.venue = venue
    e.startsAt = startsAt; e.startsInstant = instant; e.category = category; e.maxParticipants = max
    e.visibility = visibility
    e.participantDetails = c.str("participant_details").trim()
    e.genderRestriction = c.str("gender_restriction").trim().ifEmpty { "all" }
    e.ageRecommendation = ageRec; e.ageDelta = ageDelta
    e.activity = c.str("activity").trim(); e.language = c.str("language").trim()
    if (lat != null) e.latitude = lat
    if (lon != null) e.longitude = lon
}

private fun Api.creatorOnly(user: User, e: Event, action: String) {
    if (e.creatorId != user.id) fail(403, "Only the host can $action this meetup.")
}

internal fun Api.listEvents(c: Call): JSONObject {
    val user = me(c)
    val list = JSONArray()
    store.events.values.filter { canSeeEvent(user, it) }.sortedBy { it.startsInstant }.forEach { list.put(eventJson(user, it)) }
    return JSONObject().put("events", list)
}

internal fun Api.createEvent(c: Call): JSONObject {
    val user = me(c)
    val chatId = newId("cht")
    val e = Event(newId("evt"), user.id, now(), newCode(), chatId)
    applyEventBody(c, e, user)
    e.participants[user.id] = Participation("joined", now()) // the host takes the first place
    store.chats[chatId] = Chat(chatId, "event", e.title, now(), eventId = e.id).also { it.memberIds += user.id }
    store.events[e.id] = e
    return eventReply(user, e)
}

internal fun Api.updateEvent(c: Call): JSONObject {
    val user = me(c)
    val e = eventOr404(c.param("id"))
    creatorOnly(user, e, "edit")
    applyEventBody(c, e, user)
    store.chats[e.chatId]?.title = e.title
    promoteWaitlist(e)
    e.participants.filter { it.value.status in setOf("joined", "waitlisted") }.keys.mapNotNull { store.users[it] }.forEach {
        notify(it, "event_update", "Meetup updated", "${user.displayName} changed ${quoted(e)}.", "event", e.id, user, "event_updates")
    }
    return eventReply(user, e)
}

internal fun Api.deleteEvent(c: Call): JSONObject {
    val user = me(c)
    val e = eventOr404(c.param("id"))
    creatorOnly(user, e, "delete")
    removeEvent(e, user)
    return JSONObject().put("status", "deleted")
}

internal fun Api.removeEvent(e: Event, actor: User) {
    e.participants.filter { it.key != e.creatorId && it.value.status in setOf("joined", "waitlisted") }.keys
        .mapNotNull { store.users[it] }.forEach {
            notify(it, "event_update", "Meetup cancelled", "${quoted(e)} was cancelled.", "event", e.id, actor, "event_updates")
        }
    store.users.values.forEach { it.favoriteEvents.remove(e.id) }
    store.chats.remove(e.chatId)
    store.media.keys.removeIf { it.startsWith("events/${e.id}-") }
    store.events.remove(e.id)
}

/** Moves waitlisted members up while places are free. */
internal fun Api.promoteWaitlist(e: Event) {
    while (e.withStatus("joined").size < e.maxParticipants) {
        val next = e.withStatus("waitlisted").firstOrNull() ?: return
        val p = e.participants.getValue(next)
        p.status = "joined"
        p.since = now()
        store.chats[e.chatId]?.memberIds?.add(next)
        store.users[next]?.let {
            notify(it, "event_update", "You're in!", "A place opened up for ${quoted(e)}; you have moved up from the waitlist.",
                "event", e.id, null, "event_updates")
        }
    }
}

private fun Api.dropParticipation(e: Event, userId: String, newStatus: String?) {
    val p = e.participants[userId] ?: return
    val wasJoined = p.status == "joined"
    if (newStatus == null) e.participants.remove(userId) else {
        p.status = newStatus; p.since = now(); p.checkedIn = false; p.attendanceConfirmed = false
    }
    if (wasJoined) {
        store.chats[e.chatId]?.memberIds?.remove(userId)
        promoteWaitlist(e)
    }
}

internal fun Api.joinEvent(c: Call): JSONObject {
    val user = me(c)
    val e = visibleEventOr404(user, c.param("id"))
    val creator = store.users[e.creatorId]
    if (creator != null && blockedEitherWay(user, creator)) fail(403, "You cannot join this meetup.")
    if (e.visibility == "closed" && user.id != e.creatorId && user.id !in e.invited && user.id !in e.participants)
        fail(403, "This meetup is invite-only.")
    val current = e.participants[user.id]
    if (current != null && current.status in setOf("joined", "waitlisted")) return eventReply(user, e)
    if (!e.startsInstant.isAfter(java.time.Instant.now())) fail(409, "This meetup has already started.")
    val status = if (e.withStatus("joined").size < e.maxParticipants) "joined" else "waitlisted"
    e.participants.remove(user.id) // a former decline goes to the back of the queue
    e.participants[user.id] = Participation(status, now())
    if (status == "joined") store.chats[e.chatId]?.memberIds?.add(user.id)
    if (creator != null) {
        val body = if (status == "joined") "${user.displayName} joined ${quoted(e)}."
        else "${user.displayName} is on the waitlist for ${quoted(e)}."
        notify(creator, "event_join", if (status == "joined") "New participant" else "New waitlist entry", body, "event", e.id, user, "event_updates")
    }
    return eventReply(user, e)
}

internal fun Api.declineEvent(c: Call): JSONObject {
    val user = me(c)
    val e = visibleEventOr404(user, c.param("id"))
    if (e.creatorId == user.id) fail(400, "The host cannot decline their own meetup.")
    if (e.participants[user.id] == null) e.participants[user.id] = Participation("declined", now())
    else dropParticipation(e, user.id, "declined")
    return eventReply(user, e)
}

internal fun Api.leaveEvent(c: Call): JSONObject {
    val user = me(c)
    val e = visibleEventOr404(user, c.param("id"))
    if (e.creatorId == user.id) fail(400, "The host cannot leave their own meetup; delete it instead.")
    val p = e.participants[user.id]
    if (p == null || p.status !in setOf("joined", "waitlisted")) fail(409, "You have not joined this meetup.")
    dropParticipation(e, user.id, null)
    return eventReply(user, e)
}

internal fun Api.checkIn(c: Call): JSONObject {
    val user = me(c)
    val e = visibleEventOr404(user, c.param("id"))
    val p = e.participants[user.id]
    if (p == null || p.status != "joined") fail(403, "Only members who joined this meetup can check in.")
    if (!p.checkedIn) {
        p.checkedIn = true
        p.checkedInAt = now()
        user.trustScore = (user.trustScore + settings.checkInTrustPoints).coerceIn(0, 100)
    }
    return eventReply(user, e)
}

internal fun Api.participants(c: Call): JSONObject {
    val user = me(c)
    val e = visibleEventOr404(user, c.param("id"))
    val mine = e.participants[user.id]?.status
    if (user.id != e.creatorId && mine != "joined" && mine != "waitlisted" && !user.isStaff)
        fail(403, "Only people who joined this meetup can see who takes part.")
    val list = JSONArray()
    (e.withStatus("joined") + e.withStatus("waitlisted")).forEach { id ->
        store.users[id]?.let { list.put(memberJson(user, it, e.participants[id])) }
    }
    return JSONObject().put("participants", list)
}

internal fun Api.confirmAttendance(c: Call): JSONObject {
    val user = me(c)
    val e = eventOr404(c.param("id"))
    creatorOnly(user, e, "confirm attendance for")
    val targetId = c.required("user_id", "user_id")
    val p = e.participants[targetId]
    if (p == null || p.status != "joined") fail(404, "This member has not joined the meetup.")
    val type = c.str("confirmation_type").trim().ifEmpty { "host_confirmed" }
    if (type != "host_confirmed") fail(400, "Unknown confirmation_type: $type.")
    if (!p.attendanceConfirmed && targetId != user.id) store.users[targetId]?.let { it.trustScore = (it.trustScore + 3).coerceAtMost(100) }
    p.attendanceConfirmed = true
    return JSONObject().put("status", "confirmed").put("event", eventJson(user, e))
}

private fun Api.inviter(user: User, e: Event) {
    if (user.id != e.creatorId && e.participants[user.id]?.status != "joined")
        fail(403, "Only the host and members who joined can invite others.")
}

/** Returns null when [invitee] was invited now, otherwise the reason for skipping. */
private fun Api.inviteOne(user: User, e: Event, invitee: User): String? {
    val status = e.participants[invitee.id]?.status
    return when {
        invitee.id == user.id -> "self"
        status == "joined" || status == "waitlisted" -> "already_joined"
        invitee.id in e.invited -> "already_invited"
        blockedEitherWay(user, invitee) -> "blocked"
        else -> {
            e.invited[invitee.id] = user.id
            notify(invitee, "event_invitation", "New invitation", "${user.displayName} invited you to ${quoted(e)}.",
                "event", e.id, user, "invitations")
            null
        }
    }
}

internal fun Api.inviteMembers(c: Call): JSONObject {
    val user = me(c)
    val e = visibleEventOr404(user, c.param("id"))
    inviter(user, e)
    val ids = c.stringList("user_ids").distinct()
    if (ids.isEmpty()) fail(400, "Choose at least one member to invite.")
    val invited = JSONArray()
    val skipped = JSONArray()
    for (id in ids) {
        val invitee = store.users[id]
        val reason = if (invitee == null) "not_found" else inviteOne(user, e, invitee)
        if (reason == null) invited.put(id) else skipped.put(JSONObject().put("user_id", id).put("reason", reason))
    }
    return JSONObject().put("invited", invited).put("skipped", skipped).put("event", eventJson(user, e))
}

/** Invites by e-mail or display name; unknown e-mail addresses are kept as pending e-mail invitations. */
internal fun Api.inviteByContact(c: Call): JSONObject {
    val user = me(c)
    val e = visibleEventOr404(user, c.required("event_id", "event_id"))
    inviter(user, e)
    val name = c.str("invitee_name").trim()
    val email = c.str("invitee_email").trim()
    if (name.isEmpty() && email.isEmpty()) fail(400, "Enter a name or an e-mail address to invite.")
    if (email.isNotEmpty() && !EMAIL_REGEX.matches(email)) fail(400, "Please enter a valid e-mail address.")
    val invitee = if (email.isNotEmpty()) store.userByEmail(email)
    else store.users.values.filter { it.displayName.equals(name, ignoreCase = true) }.singleOrNull()
    if (invitee != null) {
        return when (val reason = inviteOne(user, e, invitee)) {
            null -> JSONObject().put("status", "invited")
            "blocked" -> fail(403, "You cannot invite this member.")
            "self" -> fail(400, "You cannot invite yourself.")
            else -> JSONObject().put("status", reason)
        }
    }
    if (email.isEmpty()) fail(404, "No member with that name was found; add an e-mail address to invite them.")
    if (e.emailInvites.any { it.email.equals(email, ignoreCase = true) }) return JSONObject().put("status", "already_invited")
    e.emailInvites += EmailInvite(user.id, name, email, now())
    return JSONObject().put("status", "email_sent")
}

internal fun Api.setEventImage(c: Call): JSONObject {
    val user = me(c)
    val e = eventOr404(c.param("id"))
    creatorOnly(user, e, "change the image of")
    val (mime, bytes) = decodeImage(c.str("image_base64"), 8 * 1024 * 1024)
    store.media.keys.removeIf { it.startsWith("events/${e.id}-") }
    e.imageVersion++
    val file = "${e.id}-${e.imageVersion}.${extensionFor(mime)}"
    store.media["events/$file"] = Media(mime, bytes)
    e.imageUrl = "${baseUrl()}/media/events/$file"
    return eventReply(user, e)
}

internal fun Api.removeEventImage(c: Call): JSONObject {
    val user = me(c)
    val e = eventOr404(c.param("id"))
    creatorOnly(user, e, "remove the image of")
    store.media.keys.removeIf { it.startsWith("events/${e.id}-") }
    e.imageUrl = ""
    return eventReply(user, e)
}

internal fun Api.favoriteEvents(c: Call): JSONObject {
    val user = me(c)
    val list = JSONArray()
    user.favoriteEvents.entries.reversed().mapNotNull { store.events[it.key] }.filter { canSeeEvent(user, it) }
        .forEach { list.put(eventJson(user, it)) }
    return JSONObject().put("events", list)
}

internal fun Api.favoriteEvent(c: Call): JSONObject {
    val user = me(c)
    val e = visibleEventOr404(user, c.param("id"))
    user.favoriteEvents.putIfAbsent(e.id, now())
    return eventReply(user, e)
}

internal fun Api.unfavoriteEvent(c: Call): JSONObject {
    val user = me(c)
    val removed = user.favoriteEvents.remove(c.param("id")) != null
    return JSONObject().put("status", if (removed) "removed" else "not_favorite")
}

internal fun Api.tileInput(c: Call): JSONObject {
    val user = me(c)
    c.required("tile_title", "tile_title")
    val eventId = c.str("event_id").trim()
    if (eventId.isNotEmpty()) visibleEventOr404(user, eventId)
    return JSONObject().put("status", "saved")
}
