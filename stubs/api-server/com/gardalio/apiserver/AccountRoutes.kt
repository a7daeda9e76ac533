// Stand-in for the GardaLio app's own HTTP JSON API server (the real one cannot be had).
// Accounts, the own profile and the per-user settings.
package com.gardalio.apiserver

import org.json.JSONArray
import org.json.JSONObject

private fun Api.session(user: User) = JSONObject().put("token", issueToken(user)).put("user", userJson(user))

private fun validEmail(email: String) {
    if (!EMAIL_REGEX.matches(email) || email.length > 200) fail(400, "Please enter a valid e-mail address.")
}

private fun validPassword(password: String) {
    if (password.length < 8) fail(400, "The password must have at least 8 characters.")
    if (password.length > 200) fail(400, "The password is too long.")
}

private fun displayName(value: String): String {
    val name = value.trim()
    if (name.isEmpty()) fail(400, "Please enter a display name.")
    if (name.length > 60) fail(400, "The display name can have at most 60 characters.")
    return name
}

internal fun Api.register(c: Call): JSONObject {
    val email = c.required("email", "E-mail address")
    validEmail(email)
    val password = c.str("password")
    validPassword(password)
    val name = displayName(c.str("display_name"))
    if (!c.bool("accepted_terms", false)) fail(400, "Please accept the terms of use to register.")
    val birth = c.str("birth_date").trim().ifEmpty { null }?.let(::parseBirthDate)?.also(::checkAdult)
    if (store.userByEmail(email) != null) fail(409, "An account with this e-mail address already exists.")
    val user = User(newId("usr"), email, name, c.str("city").trim(), c.str("profile_type").trim().ifEmpty { "expat" },
        sanitizeLanguage(c.str("preferred_language")), now())
    user.password = password
    user.birthDate = birth
    user.privacy.termsAccepted = true
    user.privacy.privacyPolicyAccepted = true
    store.users[user.id] = user
    applyAdmin(user)
    return session(user)
}

internal fun Api.login(c: Call): JSONObject {
    val email = c.str("email").trim()
    val password = c.str("password")
    if (email.isEmpty() || password.isEmpty()) fail(400, "Please enter your e-mail address and password.")
    val user = store.userByEmail(email)
    if (user == null || !checkPassword(user, password)) fail(401, "Wrong e-mail address or password.")
    applyAdmin(user)
    return session(user)
}

/**
 * The app sends no provider token, only the provider and profile fields, so the account is found
 * by provider plus display name; a new one is made the first time.
 */
internal fun Api.socialLogin(c: Call): JSONObject {
    val provider = c.str("provider").trim().lowercase()
    if (provider !in setOf("google", "apple")) fail(400, "Sign-in with \"$provider\" is not supported.")
    val name = displayName(c.str("display_name"))
    val key = "$provider:${name.lowercase()}"
    val user = store.users.values.firstOrNull { it.socialKey == key } ?: run {
        val slug = name.lowercase().replace(Regex("[^a-z0-9]+"), ".").trim('.').ifEmpty { "member" }
        val u = User(newId("usr"), "$slug.${newCode(4).lowercase()}@$provider.users.gardalio.example", name,
            c.str("city").trim().ifEmpty { "Limassol" }, c.str("profile_type").trim().ifEmpty { "expat" },
            sanitizeLanguage(c.str("preferred_language")), now())
        u.provider = provider
        u.socialKey = key
        store.users[u.id] = u
        u
    }
    applyAdmin(user)
    return session(user)
}

internal fun Api.forgotPassword(c: Call): JSONObject {
    val email = c.required("email", "E-mail address")
    validEmail(email)
    // The same answer whether or not the address is known, so accounts cannot be probed.
    return JSONObject().put("status", "sent")
        .put("message", "If an account exists for this address, we have sent instructions to reset the password.")
}

internal fun Api.logout(c: Call): JSONObject {
    me(c)
    store.tokens.remove(c.bearer)
    return JSONObject().put("status", "logged_out")
}

internal fun Api.getMe(c: Call): JSONObject = JSONObject().put("user", userJson(me(c)))

/** Partial update: only the keys present in the body change. */
internal fun Api.updateMe(c: Call): JSONObject {
    val user = me(c)
    if (c.has("display_name")) user.displayName = displayName(c.str("display_name"))
    if (c.has("city")) user.city = c.str("city").trim().also { if (it.length > 80) fail(400, "The city name is too long.") }
    if (c.has("profile_type")) user.profileType = c.str("profile_type").trim().ifEmpty { fail(400, "Please choose a profile type.") }
    if (c.has("bio")) user.bio = c.str("bio").trim().also { if (it.length > 500) fail(400, "The bio can have at most 500 characters.") }
    if (c.has("avatar_url")) {
        val url = c.str("avatar_url").trim()
        val approved = store.profileRequests.any { it.userId == user.id && it.status == "approved" && it.publicUrl == url }
        if (url.isNotEmpty() && url != user.avatarUrl && !approved) fail(400, "Please upload a photo to change your avatar; it is reviewed first.")
        user.avatarUrl = url
    }
    if (c.has("preferred_language")) user.language = sanitizeLanguage(c.str("preferred_language"))
    if (c.has("age_visible")) user.ageVisible = c.bool("age_visible", user.ageVisible)
    if (c.has("radius_km")) user.radiusKm = c.int("radius_km", 25).also { if (it !in 1..500) fail(400, "radius_km must be between 1 and 500.") }
    if (c.has("birth_date")) {
        val date = parseBirthDate(c.str("birth_date"))
        checkAdult(date)
        if (user.birthDate != null && user.birthDate != date) fail(409, "Your date of birth is already confirmed and cannot be changed.")
        user.birthDate = date
    }
    return JSONObject().put("user", userJson(user))
}

internal fun Api.changePassword(c: Call): JSONObject {
    val user = me(c)
    if (user.password.isEmpty()) fail(400, "This account signs in with ${user.provider.replaceFirstChar { it.uppercase() }} and has no password.")
    if (!checkPassword(user, c.str("current_password"))) fail(403, "The current password is wrong.")
    val next = c.str("new_password")
    validPassword(next)
    if (next == c.str("current_password")) fail(400, "The new password must differ from the current one.")
    user.password = next
    store.tokens.values.removeIf { it == user.id } // sign out every other session
    return JSONObject().put("status", "changed").put("token", issueToken(user))
}

internal fun Api.deleteMe(c: Call): JSONObject {
    val user = me(c)
    if (user.password.isNotEmpty() && !checkPassword(user, c.str("password"))) fail(403, "The password is wrong.")
    val active = JSONArray()
    user.subscriptions.filter { it.status in setOf("active", "grace_period", "canceled_pending") }.forEach {
        active.put(JSONObject().put("platform", it.platform).put("product_id", it.productId)
            .put("manage_url", "https://play.google.com/store/account/subscriptions?sku=${it.productId}"))
    }
    purgeUser(user)
    return JSONObject().put("status", "deleted").put("store_subscriptions_still_active", active)
}

/** Removes an account and everything that points at it. */
private fun Api.purgeUser(user: User) {
    store.tokens.values.removeIf { it == user.id }
    store.events.values.filter { it.creatorId == user.id }.forEach { removeEvent(it, user) }
    store.events.values.forEach { e ->
        e.invited.remove(user.id)
        if (e.participants.remove(user.id) != null) promoteWaitlist(e)
    }
    store.groups.values.filter { it.creatorId == user.id }.forEach { g ->
        store.chats.remove(g.chatId)
        store.groups.remove(g.id)
    }
    store.groups.values.forEach { it.members.remove(user.id) }
    store.chats.values.removeIf { it.type == "direct" && user.id in it.memberIds }
    store.chats.values.forEach { it.memberIds.remove(user.id) }
    store.notifications.removeIf { it.userId == user.id }
    store.profileRequests.filter { it.userId == user.id }.forEach { r -> store.media.keys.removeIf { r.publicUrl.endsWith("/media/$it") } }
    store.profileRequests.removeIf { it.userId == user.id }
    store.users.values.forEach {
        it.favoriteUsers.remove(user.id); it.blocks.remove(user.id); it.mutes.remove(user.id)
    }
    store.users.remove(user.id)
}

internal fun Api.avatarRequest(c: Call): JSONObject {
    val user = me(c)
    val (mime, bytes) = decodeImage(c.str("image_base64"), 5 * 1024 * 1024, c.str("mime_type"))
    val id = newId("req")
    val file = "$id.${extensionFor(mime)}"
    store.media["avatars/$file"] = Media(mime, bytes)
    val request = ProfileRequest(id, user.id, "avatar", "pending", "${baseUrl()}/media/avatars/$file", now())
    store.profileRequests += request
    return JSONObject().put("request", requestJson(request))
}

internal fun Api.profileRequests(c: Call): JSONObject {
    val user = me(c)
    val list = JSONArray()
    store.profileRequests.filter { it.userId == user.id }.asReversed().forEach { list.put(requestJson(it)) }
    return JSONObject().put("requests", list)
}

// ---- per-user settings ---------------------------------------------------------------------

private fun notificationsJson(u: User) = JSONObject().also { o -> u.notificationSettings.forEach { (k, v) -> o.put(k, v) } }

internal fun Api.notificationSettings(c: Call): JSONObject = JSONObject().put("notifications", notificationsJson(me(c)))

internal fun Api.saveNotificationSettings(c: Call): JSONObject {
    val user = me(c)
    val updates = User.NOTIFICATION_DEFAULTS.keys.filter { c.has(it) }.associateWith { c.bool(it, false) }
    user.notificationSettings.putAll(updates)
    return JSONObject().put("notifications", notificationsJson(user))
}

private fun privacyJson(p: Privacy) = JSONObject()
    .put("privacy_policy_accepted", p.privacyPolicyAccepted).put("terms_accepted", p.termsAccepted)
    .put("analytics_consent", p.analyticsConsent).put("marketing_consent", p.marketingConsent)
    .put("profile_visibility", p.profileVisibility).put("location_visibility", p.locationVisibility)
    .put("allow_member_search", p.allowMemberSearch)

internal fun Api.privacy(c: Call): JSONObject = JSONObject().put("privacy", privacyJson(me(c).privacy))

internal fun Api.savePrivacy(c: Call): JSONObject {
    val p = me(c).privacy
    val profile = if (c.has("profile_visibility")) c.str("profile_visibility").trim() else p.profileVisibility
    val location = if (c.has("location_visibility")) c.str("location_visibility").trim() else p.locationVisibility
    if (profile !in setOf("members", "public", "private")) fail(400, "profile_visibility must be members, public or private.")
    if (location !in setOf("city", "hidden", "exact")) fail(400, "location_visibility must be city, hidden or exact.")
    p.privacyPolicyAccepted = c.bool("privacy_policy_accepted", p.privacyPolicyAccepted)
    p.termsAccepted = c.bool("terms_accepted", p.termsAccepted)
    p.analyticsConsent = c.bool("analytics_consent", p.analyticsConsent)
    p.marketingConsent = c.bool("marketing_consent", p.marketingConsent)
    p.allowMemberSearch = c.bool("allow_member_search", p.allowMemberSearch)
    p.profileVisibility = profile
    p.locationVisibility = location
    return JSONObject().put("privacy", privacyJson(p))
}

private fun Api.pushRegionsJson(u: User): JSONObject {
    val available = settings.pushRegionsAvailable.toList()
    return JSONObject().put("regions", JSONArray(u.pushRegions.filter { it in available }))
        .put("available", JSONArray(available)).put("configured", u.pushRegionsConfigured)
}

internal fun Api.pushRegions(c: Call): JSONObject = pushRegionsJson(me(c))

internal fun Api.savePushRegions(c: Call): JSONObject {
    val user = me(c)
    if (!c.has("regions")) fail(400, "regions is required.")
    val available = settings.pushRegionsAvailable.toList()
    val wanted = c.stringList("regions")
    wanted.firstOrNull { w -> available.none { it.equals(w, ignoreCase = true) } }?.let { fail(400, "Unknown region: $it.") }
    user.pushRegions = available.filter { a -> wanted.any { it.equals(a, ignoreCase = true) } }
    user.pushRegionsConfigured = true
    return pushRegionsJson(user)
}

private fun filtersJson(u: User) = JSONObject().put("filters",
    JSONObject().put("city", u.filterCity).put("radius_km", u.filterRadiusKm).put("filter", u.filterKind))

internal fun Api.eventFilters(c: Call): JSONObject = filtersJson(me(c))

internal fun Api.saveEventFilters(c: Call): JSONObject {
    val user = me(c)
    val radius = c.int("radius_km", user.filterRadiusKm)
    if (radius !in 1..500) fail(400, "radius_km must be between 1 and 500.")
    val kind = if (c.has("filter")) c.str("filter").trim().ifEmpty { "official" } else user.filterKind
    if (kind.length > 40) fail(400, "The filter name is too long.")
    if (c.has("city")) user.filterCity = c.str("city").trim()
    user.filterRadiusKm = radius
    user.filterKind = kind
    return filtersJson(user)
}

internal fun Api.dataRequest(c: Call): JSONObject {
    me(c)
    c.required("type", "Request type")
    val id = newId("dat")
    return JSONObject().put("status", "received").put("request_id", id)
}

internal fun Api.pushRegister(c: Call): JSONObject {
    me(c)
    c.required("push_token", "Push token")
    return JSONObject().put("status", "registered")
}
