// Stand-in for the GardaLio app's own HTTP JSON API server (the real one cannot be had).
// Notifications, reports, support, billing, admin statistics and the server settings endpoints.
package com.gardalio.apiserver

import org.json.JSONArray
import org.json.JSONObject
import java.security.MessageDigest
import java.time.Instant
import java.time.temporal.ChronoUnit

internal fun Api.notifications(c: Call): JSONObject {
    val user = me(c)
    val list = JSONArray()
    store.notifications.filter { it.userId == user.id }.asReversed().take(100).forEach { list.put(notificationJson(it)) }
    return JSONObject().put("notifications", list)
}

/** Staff only: the app shows the test-signal button to admins and moderators. */
internal fun Api.testNotification(c: Call): JSONObject {
    val user = me(c)
    if (!user.isStaff) fail(403, "Only admins and moderators can send a test signal.")
    val n = Notification(newId("ntf"), user.id, "test", "Test signal",
        "This is a test notification from the GardaLio server.", "", "", "", now())
    store.notifications += n
    return JSONObject().put("notification", notificationJson(n))
}

internal fun Api.markRead(c: Call): JSONObject {
    val user = me(c)
    val n = store.notifications.firstOrNull { it.id == c.param("id") && it.userId == user.id }
        ?: fail(404, "Notification not found.")
    if (n.readAt.isEmpty()) n.readAt = now()
    return JSONObject().put("status", "read")
}

internal fun Api.createReport(c: Call): JSONObject {
    val user = me(c)
    val reason = c.required("reason", "Reason")
    val eventId = c.str("reported_event_id").trim()
    val userId = c.str("reported_user_id").trim()
    val messageId = c.str("reported_message_id").trim()
    if (eventId.isEmpty() && userId.isEmpty() && messageId.isEmpty()) fail(400, "Say which meetup, member or message you are reporting.")
    if (eventId.isNotEmpty()) visibleEventOr404(user, eventId)
    if (userId.isNotEmpty()) {
        userOr404(userId)
        if (userId == user.id) fail(400, "You cannot report yourself.")
    }
    if (messageId.isNotEmpty()) {
        val chat = store.chats.values.firstOrNull { ch -> ch.messages.any { it.id == messageId } } ?: fail(404, "Message not found.")
        if (user.id !in chat.memberIds) fail(403, "You can only report messages from your own chats.")
    }
    val report = Report(newId("rep"), user.id, reason, c.str("details").trim(), eventId, userId, messageId, now())
    store.reports += report
    return JSONObject().put("report", JSONObject().put("id", report.id).put("status", report.status)
        .put("reason", reason).put("created_at", report.createdAt))
}

internal fun Api.supportTicket(c: Call): JSONObject {
    me(c)
    c.required("category", "Category")
    c.required("subject", "Subject")
    c.required("body", "Message")
    val id = "T-" + newCode(6)
    return JSONObject().put("ticket_id", id).put("status", "open")
}

// ---- billing -------------------------------------------------------------------------------

internal fun Api.billingPlans(): JSONObject {
    val list = JSONArray()
    settings.billingPlans.forEach {
        list.put(JSONObject().put("tier", it.tier).put("label", it.label).put("audience", it.audience)
            .put("rank", it.rank).put("amount_cents", it.amountCents).put("currency", it.currency)
            .put("google_product_id", it.googleProductId).put("google_available", it.googleAvailable))
    }
    return JSONObject().put("plans", list)
}

private fun Api.subscriptionJson(user: User): JSONObject {
    val subs = JSONArray()
    user.subscriptions.forEach {
        subs.put(JSONObject().put("platform", it.platform).put("tier", it.tier).put("product_id", it.productId)
            .put("status", it.status).putIf("expires_at", it.expiresAt.ifEmpty { null }).put("auto_renew", it.autoRenew)
            .put("manage_url", "https://play.google.com/store/account/subscriptions?sku=${it.productId}"))
    }
    val digest = MessageDigest.getInstance("SHA-256").digest("gardalio-account:${user.id}".toByteArray())
    return JSONObject().put("tier", user.premiumTier).put("subscriptions", subs)
        .put("google_obfuscated_account_id", digest.take(16).joinToString("") { "%02x".format(it) })
}

internal fun Api.subscription(c: Call): JSONObject = subscriptionJson(me(c))

/**
 * Only tokens listed in [ServerSettings.googlePurchaseTokens] are accepted (there is no Google
 * Play to verify against); a known token grants the tier of the plan with that google product id.
 */
internal fun Api.syncGooglePurchase(c: Call): JSONObject {
    val user = me(c)
    val token = c.required("purchase_token", "purchase_token")
    val productId = settings.googlePurchaseTokens[token] ?: fail(400, "Unknown purchase token; the purchase could not be verified.")
    val plan = settings.billingPlans.firstOrNull { it.googleProductId == productId }
        ?: fail(400, "The purchased product $productId is not offered.")
    val owner = store.paidReceipts[token]
    if (owner != null && owner != user.id) fail(409, "This purchase belongs to another account.")
    if (owner == null) {
        store.paidReceipts[token] = user.id
        user.subscriptions.removeIf { it.platform == "google" && it.status == "active" }
        user.subscriptions += Subscription("google", plan.tier, productId, "active",
            Instant.now().plus(30, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS).toString(), true, token)
        user.premiumTier = plan.tier
    }
    return subscriptionJson(user)
}

// ---- admin and server settings -------------------------------------------------------------

internal fun Api.adminStats(c: Call): JSONObject {
    val user = me(c)
    if (!user.isStaff) fail(403, "Only admins and moderators can see these statistics.")
    val parts = store.events.values.flatMap { it.participants.values }
    val stats = JSONObject()
        .put("users", store.users.size)
        .put("verified_users", store.users.values.count { it.verified })
        .put("events", store.events.size)
        .put("groups", store.groups.size)
        .put("active_event_participants", parts.count { it.status == "joined" })
        .put("waitlisted_event_participants", parts.count { it.status == "waitlisted" })
        .put("checkins", parts.count { it.checkedIn })
        .put("open_reports", store.reports.count { it.status == "open" })
        .put("queued_notifications", store.notifications.count { it.readAt.isEmpty() })
        .put("paid_receipts", store.paidReceipts.size)
    return JSONObject().put("stats", stats)
}

internal fun Api.appVersion(): JSONObject = JSONObject()
    .put("version_code", settings.versionCode).put("version_name", settings.versionName)
    .put("minimum_supported_code", settings.minimumSupportedCode).put("required", settings.updateRequired)
    .put("apk_url", settings.apkUrl).put("release_notes", JSONArray(settings.releaseNotes.filter { it.isNotBlank() }))

internal fun Api.eventCategories(): JSONObject = try {
    JSONObject(settings.eventCategoriesJson)
} catch (e: Exception) {
    fail(500, "The server's event categories setting is not a JSON object.")
}

internal fun Api.places(c: Call): JSONObject {
    me(c)
    val city = c.query["city"]?.trim().orEmpty()
    val type = c.query["type"]?.trim().orEmpty().takeIf { it != "Alle" }.orEmpty()
    val q = c.query["q"]?.trim().orEmpty().lowercase()
    val limit = (c.queryInt("limit") ?: 25).coerceIn(1, 100)
    val found = settings.places.filter { p ->
        (city.isEmpty() || p.city.equals(city, ignoreCase = true)) &&
            (type.isEmpty() || p.venueType.equals(type, ignoreCase = true)) &&
            (q.isEmpty() || listOf(p.name, p.address, p.city).any { it.lowercase().contains(q) })
    }.let { list ->
        if (c.query["sort"] == "popular") list.sortedByDescending { it.popularity } else list.sortedBy { it.name.lowercase() }
    }.take(limit)
    val array = JSONArray()
    found.forEach {
        array.put(JSONObject().put("id", it.id).put("name", it.name).put("city", it.city).put("image_url", it.imageUrl)
            .put("image_attribution", it.imageAttribution).put("image_license", it.imageLicense)
            .put("venue_type", it.venueType).put("address", it.address).put("data_license", it.dataLicense))
    }
    return JSONObject().put("places", array)
}

internal fun Api.legal(): JSONObject = JSONObject().put("support", settings.supportEmail)
