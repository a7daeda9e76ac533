/*
 * Wraps a JSON-over-HTTP backend as suspend functions. Each public call builds a path and an
 * org.json body, sends it through one of the private get, post, put or delete helpers, and maps
 * the reply into a model with a private parse function. The helpers move the blocking OkHttp call
 * onto Dispatchers.IO and add a bearer header from the constructor token when the call needs auth.
 * They then hand the request to execute, which reads the body as a JSONObject and throws
 * ApiException on a non-success status. The client holds only its base URL, token and one
 * OkHttpClient; the token is a val, so using a token returned by login or register takes a new
 * ApiClient.
 */
package com.gardalio.app

import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Content type given to every POST and PUT body and to the optional DELETE body, so the server
 * reads them as UTF-8 JSON.
 */
internal val JsonMediaType = "application/json; charset=utf-8".toMediaType()

// A missing key, a JSON null or a value that is no number all read as null.
internal fun JSONObject.optNullableDouble(key: String): Double? =
    if (isNull(key)) null else optDouble(key).takeUnless { it.isNaN() }

/**
 * baseUrl is joined to each path by plain string concatenation, so it must not end with a slash
 * when paths start with one. A blank token means no Authorization header is ever sent, even for
 * calls whose needsAuth is true.
 */
internal class ApiClient(
    val baseUrl: String,
    val token: String = ""
) {
    /**
     * One OkHttpClient per ApiClient, shared by all calls of this instance so they reuse its
     * connection pool.
     */
    private val http = OkHttpClient()

    /**
     * Sends the sign-up form without auth, since no token exists yet, and returns the session
     * token paired with the parsed user; the caller must build a new ApiClient with that token for
     * later calls.
     */
    suspend fun register(
        email: String,
        password: String,
        displayName: String,
        city: String,
        profileType: String,
        preferredLanguage: String,
        birthDate: String,
        acceptedTerms: Boolean
    ): Pair<String, UserProfile> {
        // The language passes through sanitizeLanguage here, as it does in every call that sends
        // or reads a preferred language.
        val json = post(
            "/auth/register",
            JSONObject()
                .put("email", email)
                .put("password", password)
                .put("display_name", displayName)
                .put("city", city)
                .put("profile_type", profileType)
                .put("preferred_language", sanitizeLanguage(preferredLanguage))
                .put("birth_date", birthDate)
                .put("accepted_terms", acceptedTerms),
            needsAuth = false
        )
        // getString and getJSONObject throw JSONException if the reply lacks "token" or "user", so
        // a success reply without them fails the call instead of returning a blank session.
        return json.getString("token") to parseUser(json.getJSONObject("user"))
    }

    /**
     * Same reply shape as register: a token plus a user object, parsed the same way.
     */
    suspend fun login(email: String, password: String): Pair<String, UserProfile> {
        val json = post(
            "/auth/login",
            JSONObject().put("email", email).put("password", password),
            needsAuth = false
        )
        return json.getString("token") to parseUser(json.getJSONObject("user"))
    }

    /**
     * The address is trimmed before sending; the reply body is ignored, so success only means
     * execute saw a 2xx status.
     */
    suspend fun forgotPassword(email: String) {
        post("/auth/password/forgot", JSONObject().put("email", email.trim()), needsAuth = false)
    }

    /**
     * Blank fields get fallbacks before sending, so the server always receives a display name,
     * city and profile type.
     */
    suspend fun socialLogin(
        provider: String,
        displayName: String,
        city: String,
        profileType: String,
        preferredLanguage: String
    ): Pair<String, UserProfile> {
        val json = post(
            "/auth/social",
            JSONObject()
                .put("provider", provider)
                .put("display_name", displayName.ifBlank {
                    // Any provider other than "google" gets the Apple label, including an unknown
                    // provider string.
                    if (provider == "google") "Google Member" else "Apple Member"
                })
                .put("city", city.ifBlank { "Limassol" })
                .put("profile_type", profileType.ifBlank { "expat" })
                .put("preferred_language", sanitizeLanguage(preferredLanguage)),
            needsAuth = false
        )
        return json.getString("token") to parseUser(json.getJSONObject("user"))
    }

    /**
     * Uses the stored token; with a blank token the request goes out without an Authorization
     * header.
     */
    suspend fun me(): UserProfile {
        val json = get("/me")
        return parseUser(json.getJSONObject("user"))
    }

    suspend fun setBirthDate(birthDate: String): UserProfile {
        val json = put("/me", JSONObject().put("birth_date", birthDate))
        return parseUser(json.getJSONObject("user"))
    }

    /**
     * Returns the token from the reply, or an empty string when the reply carries none, so callers
     * must check for blank before swapping tokens.
     */
    suspend fun changePassword(current: String, newPassword: String): String {
        val json = post(
            "/me/password",
            JSONObject()
                .put("current_password", current)
                .put("new_password", newPassword)
        )
        // optString with an empty fallback keeps a missing "token" from throwing.
        return json.optString("token", "")
    }

    /**
     * Posts an empty object; the reply is discarded, so this only reports failure through
     * ApiException.
     */
    suspend fun logout() {
        post("/auth/logout", JSONObject())
    }

    /**
     * Read without auth; a missing "support" key yields an empty string.
     */
    suspend fun supportEmail(): String =
        get("/legal", needsAuth = false).optString("support", "")

    /** Deletes the account; returns the number of store subscriptions that are still active. */
    suspend fun deleteAccount(password: String): Int {
        val json = delete("/me", JSONObject().put("password", password))
        // A missing array counts as zero, so zero can mean either no remaining subscriptions or a
        // reply without the field.
        return json.optJSONArray("store_subscriptions_still_active")?.length() ?: 0
    }

    /**
     * Makes two requests in order: it first reads the current profile, then puts it back with only
     * the language replaced, so the PUT body carries the current name, city, type, bio and avatar
     * next to the new language.
     */
    suspend fun updateLanguage(language: String): UserProfile {
        // If this read fails, no update is sent.
        val current = me()
        val json = put(
            "/me",
            JSONObject()
                .put("display_name", current.displayName)
                .put("city", current.city)
                .put("profile_type", current.profileType)
                .put("bio", current.bio)
                .put("avatar_url", current.avatarUrl)
                .put("preferred_language", sanitizeLanguage(language))
        )
        return parseUser(json.getJSONObject("user"))
    }

    /**
     * Sends the full editable profile in one PUT and parses the returned user; every field is sent
     * as given, including blanks.
     */
    suspend fun updateProfile(
        displayName: String,
        city: String,
        profileType: String,
        bio: String,
        avatarUrl: String,
        preferredLanguage: String
    ): UserProfile = put(
        "/me",
        JSONObject()
            .put("display_name", displayName)
            .put("city", city)
            .put("profile_type", profileType)
            .put("bio", bio)
            .put("avatar_url", avatarUrl)
            .put("preferred_language", sanitizeLanguage(preferredLanguage))
    ).getJSONObject("user").let(::parseUser)

    /**
     * Uploads an avatar as a base64 string and returns the created change request rather than an
     * updated profile, so the new avatar is not part of UserProfile until the request is
     * processed.
     */
    suspend fun requestAvatarUpload(
        imageBase64: String,
        mimeType: String,
        filename: String
    ): ProfileChangeRequest = post(
        "/me/avatar-requests",
        JSONObject()
            .put("image_base64", imageBase64)
            .put("mime_type", mimeType)
            .put("filename", filename)
    ).getJSONObject("request").let(::parseProfileChangeRequest)

    /**
     * Reads the "requests" array; getJSONArray throws if it is missing, unlike the optJSONArray
     * reads used elsewhere.
     */
    suspend fun profileRequests(): List<ProfileChangeRequest> {
        val array = get("/me/profile-requests").getJSONArray("requests")
        return List(array.length()) { index -> parseProfileChangeRequest(array.getJSONObject(index)) }
    }

    /**
     * Each element goes through parseEvent, so one event missing a required field makes the whole
     * list call throw.
     */
    suspend fun events(): List<CyprusEvent> {
        val array = get("/events").getJSONArray("events")
        return List(array.length()) { index -> parseEvent(array.getJSONObject(index)) }
    }

    suspend fun favoriteEvents(): List<CyprusEvent> {
        val array = get("/me/favorites/events").getJSONArray("events")
        return List(array.length()) { index -> parseEvent(array.getJSONObject(index)) }
    }

    /**
     * The event id is placed into the path without encoding, so ids are expected to be path-safe.
     */
    suspend fun favoriteEvent(eventId: String): CyprusEvent =
        parseEvent(post("/me/favorites/events/$eventId", JSONObject()).getJSONObject("event"))

    /**
     * Returns the server's "status" string as is; a reply without it throws.
     */
    suspend fun unfavoriteEvent(eventId: String): String =
        delete("/me/favorites/events/$eventId").getString("status")

    /**
     * Returns the reply as raw JSON text for the caller to parse, and sends it without auth.
     */
    suspend fun eventCategoriesRaw(): String =
        get("/event-categories", needsAuth = false).toString()

    /**
     * Builds a query string only from the filters that are set, so an empty search becomes a plain
     * "/members" request.
     */
    suspend fun searchMembers(search: MemberSearch): List<MemberProfile> {
        // Parameter order is fixed by these lines; a blank string field or a null age bound is
        // left out entirely.
        val params = buildList {
            if (search.query.isNotBlank()) add("q" to search.query.trim())
            if (search.city.isNotBlank()) add("city" to search.city)
            if (search.profileType.isNotBlank()) add("profile_type" to search.profileType)
            if (search.favoritesOnly) add("favorites" to "1")
            search.ageMin?.let { add("age_min" to it.toString()) }
            search.ageMax?.let { add("age_max" to it.toString()) }
            if (search.forEvent.isNotBlank()) add("for_event" to search.forEvent)
        }
        // Each value is encoded with Uri.encode, which turns a space into %20: a query of "  yoga
        // class " is trimmed and becomes "?q=yoga%20class".
        val query = if (params.isEmpty()) "" else "?" + params.joinToString("&") {
            "${it.first}=${Uri.encode(it.second)}"
        }
        val array = get("/members$query").getJSONArray("members")
        return List(array.length()) { index -> parseMember(array.getJSONObject(index)) }
    }

    /**
     * Sends the ids as a JSON array and counts the ids the server reports as invited and as
     * skipped.
     */
    suspend fun inviteMembers(eventId: String, userIds: List<String>): InvitationResult {
        val response = post("/events/$eventId/invitations", JSONObject().put("user_ids", JSONArray(userIds)))
        // Only array lengths are used; a missing array counts as zero.
        val invited = response.optJSONArray("invited")?.length() ?: 0
        val skipped = response.optJSONArray("skipped")?.length() ?: 0
        return InvitationResult(invited, skipped)
    }

    /**
     * Sends just the visibility flag in the PUT body and returns the user as the server reports it
     * afterwards.
     */
    suspend fun setAgeVisible(visible: Boolean): UserProfile {
        val json = put("/me", JSONObject().put("age_visible", visible))
        return parseUser(json.getJSONObject("user"))
    }

    /**
     * Unfiltered member list; same request as searchMembers with no filters set.
     */
    suspend fun members(): List<MemberProfile> {
        val members = get("/members").getJSONArray("members")
        return (0 until members.length()).map { index -> parseMember(members.getJSONObject(index)) }
    }

    /**
     * Each participant is parsed with parseMember, so the participant's "status" ends up in
     * participantStatus.
     */
    suspend fun eventParticipants(eventId: String): List<MemberProfile> {
        val participants = get("/events/$eventId/participants").getJSONArray("participants")
        return (0 until participants.length()).map { index -> parseMember(participants.getJSONObject(index)) }
    }

    /**
     * The explicit nulls select the filtered overload below, which then sends only "limit=25".
     */
    suspend fun places(): List<CyprusPlace> = places(null, null, null)

    /**
     * Requests popular places for one city with a caller-chosen limit; the limit is not encoded,
     * as it is a number.
     */
    suspend fun popularPlaces(city: String, limit: Int = 25): List<CyprusPlace> {
        // URLEncoder uses form encoding, so a space becomes "+": "Old Town" is sent as "Old+Town".
        val encodedCity = java.net.URLEncoder.encode(city, "UTF-8")
        val places = get("/places?city=$encodedCity&sort=popular&limit=$limit").getJSONArray("places")
        return (0 until places.length()).map { index -> parsePlace(places.getJSONObject(index)) }
    }

    /**
     * Joins the set filters with "&"; the limit is always appended, so the query string is never
     * empty: city "Larnaca" and type "bar" give "/places?city=Larnaca&type=bar&limit=25".
     */
    suspend fun places(city: String? = null, type: String? = null, query: String? = null): List<CyprusPlace> {
        val parameters = buildList {
            if (!city.isNullOrBlank()) add("city=${java.net.URLEncoder.encode(city, "UTF-8")}")
            // A type equal to "Alle" is treated like a blank type and sends no type filter.
            if (!type.isNullOrBlank() && type != "Alle") add("type=${java.net.URLEncoder.encode(type, "UTF-8")}")
            if (!query.isNullOrBlank()) add("q=${java.net.URLEncoder.encode(query, "UTF-8")}")
            // Always last, so the server caps each result list at 25.
            add("limit=25")
        }.joinToString("&")
        val places = get("/places?$parameters").getJSONArray("places")
        return (0 until places.length()).map { index -> parsePlace(places.getJSONObject(index)) }
    }

    /**
     * Only id, name and city have no explicit fallback; a missing venue type becomes "place" and
     * the other fields become empty strings.
     */
    private fun parsePlace(item: JSONObject) = CyprusPlace(
        item.optString("id"),
        item.optString("name"),
        item.optString("city"),
        item.optString("image_url", ""),
        item.optString("image_attribution", ""),
        item.optString("image_license", ""),
        item.optString("venue_type", "place"),
        item.optString("address", ""),
        item.optString("data_license", ""),
    )

    /**
     * Combines two optional sub-objects into one detail; a missing "member" or "stats" object
     * yields an empty bio and zero counts instead of an error.
     */
    suspend fun memberDetail(userId: String): MemberDetail {
        val json = get("/members/$userId")
        // An empty JSONObject stands in for a missing section so the optString and optInt reads
        // below return their defaults.
        val member = json.optJSONObject("member") ?: JSONObject()
        val stats = json.optJSONObject("stats") ?: JSONObject()
        return MemberDetail(
            bio = member.optString("bio", ""),
            joinedEvents = stats.optInt("joined_events", 0),
            hostedEvents = stats.optInt("hosted_events", 0),
            groups = stats.optInt("groups", 0),
        )
    }

    /**
     * Builds MemberProfile entries from block records: the id comes from the record, the rest from
     * its nested "target", and role is always "member".
     */
    suspend fun blockedUsers(): List<MemberProfile> {
        val blocks = get("/me/blocks").optJSONArray("blocks") ?: JSONArray()
        return (0 until blocks.length()).map { index ->
            val item = blocks.getJSONObject(index)
            // A block without a target still produces an entry, with "Member" as name and defaults
            // elsewhere.
            val target = item.optJSONObject("target") ?: JSONObject()
            MemberProfile(
                id = item.optString("target_user_id"),
                displayName = target.optString("display_name", "Member"),
                profileType = target.optString("profile_type", ""),
                city = target.optString("city", ""),
                avatarUrl = target.optString("avatar_url", ""),
                premiumTier = target.optString("premium_tier", "free"),
                role = "member",
                verified = target.optBoolean("verified", false),
                trustScore = target.optInt("trust_score", 0),
            )
        }
    }

    /**
     * The reason travels in the body; the reply is ignored.
     */
    suspend fun blockUser(userId: String, reason: String) {
        post("/me/blocks/$userId", JSONObject().put("reason", reason))
    }

    suspend fun unblockUser(userId: String) {
        delete("/me/blocks/$userId")
    }

    /**
     * Same mapping as blockedUsers but for mutes, with extra handling so a JSON null avatar does
     * not leak through as text.
     */
    suspend fun mutedUsers(): List<MemberProfile> {
        val json = get("/me/mutes")
        val array = json.optJSONArray("mutes") ?: JSONArray()
        return List(array.length()) { index ->
            val mute = array.getJSONObject(index)
            val target = mute.optJSONObject("target") ?: JSONObject()
            MemberProfile(
                id = mute.optString("target_user_id"),
                displayName = target.optString("display_name", "Member"),
                profileType = target.optString("profile_type", ""),
                city = target.optString("city", ""),
                // A JSON null avatar becomes an empty string
                avatarUrl = target.optString("avatar_url", "").takeIf { !target.isNull("avatar_url") }.orEmpty(),
                premiumTier = target.optString("premium_tier", "free"),
                role = "member",
                verified = target.optBoolean("verified", false),
                trustScore = target.optInt("trust_score", 0)
            )
        }
    }

    suspend fun muteUser(userId: String, reason: String) {
        post("/me/mutes/$userId", JSONObject().put("reason", reason))
    }

    suspend fun unmuteUser(userId: String) {
        delete("/me/mutes/$userId")
    }

    /**
     * Reads the stored event filters; the parser supplies defaults when the reply lacks a
     * "filters" object.
     */
    suspend fun eventFilters(): EventFilterPrefs {
        val json = get("/me/event-filters")
        return parseEventFilterPrefs(json)
    }

    /**
     * Saves the preferences and returns what the server sends back, parsed with the same defaults
     * as a read.
     */
    suspend fun saveEventFilters(prefs: EventFilterPrefs): EventFilterPrefs {
        val json = put(
            "/me/event-filters",
            JSONObject()
                .put("filter", prefs.filter)
                .put("city", prefs.city)
                .put("radius_km", prefs.radiusKm)
        )
        return parseEventFilterPrefs(json)
    }

    /**
     * Defaults are 25 km radius, "official" filter and empty city; a reply with no "filters"
     * object returns exactly these.
     */
    private fun parseEventFilterPrefs(json: JSONObject): EventFilterPrefs {
        val filters = json.optJSONObject("filters") ?: JSONObject()
        return EventFilterPrefs(
            city = filters.optString("city", ""),
            radiusKm = filters.optInt("radius_km", 25),
            filter = filters.optString("filter", "official")
        )
    }

    /**
     * Always sends "host_confirmed" as the confirmation type for the given user.
     */
    suspend fun confirmAttendance(eventId: String, userId: String) {
        post(
            "/events/$eventId/confirm-attendance",
            JSONObject()
                .put("user_id", userId)
                .put("confirmation_type", "host_confirmed")
        )
    }

    /**
     * getJSONArray throws if "members" is missing, so an empty list requires the server to send an
     * empty array.
     */
    suspend fun favoriteMembers(): List<MemberProfile> {
        val json = get("/me/favorites/users")
        val members = json.getJSONArray("members")
        return List(members.length()) { parseMember(members.getJSONObject(it)) }
    }

    suspend fun knownPeople(): List<MemberProfile> {
        val json = get("/me/known-people")
        val members = json.getJSONArray("members")
        return List(members.length()) { parseMember(members.getJSONObject(it)) }
    }

    /**
     * Returns the member as the server reports it after the change, so isFavorite and
     * favoriteCreatedAt reflect the new state.
     */
    suspend fun favoriteUser(userId: String): MemberProfile {
        val json = post("/me/favorites/users/$userId", JSONObject())
        return parseMember(json.getJSONObject("member"))
    }

    /**
     * Returns the server's "status" string; no member object is parsed.
     */
    suspend fun unfavoriteUser(userId: String): String {
        val json = delete("/me/favorites/users/$userId")
        return json.getString("status")
    }

    /**
     * Each chat carries its own members, parsed through parseChat.
     */
    suspend fun chats(): List<ChatSummary> {
        val json = get("/chats")
        val chats = json.getJSONArray("chats")
        return List(chats.length()) { parseChat(chats.getJSONObject(it)) }
    }

    /**
     * Builds the event body from all fields; latitude and longitude are added only when both are
     * known individually, so a null coordinate is omitted rather than sent as null.
     */
    suspend fun createEvent(
        title: String,
        description: String,
        city: String,
        venue: String,
        startsAt: String,
        category: String,
        latitude: Double?,
        longitude: Double?,
        maxParticipants: Int,
        visibility: String,
        participantDetails: String,
        genderRestriction: String,
        ageRecommendation: Int,
        ageDelta: Int,
        activity: String,
        eventLanguage: String,
    ): CyprusEvent {
        val body = JSONObject()
            .put("title", title)
            .put("description", description)
            .put("city", city)
            .put("venue", venue)
            .put("starts_at", startsAt)
            .put("category", category)
            .put("max_participants", maxParticipants)
            .put("visibility", visibility)
            .put("participant_details", participantDetails)
            .put("gender_restriction", genderRestriction)
            .put("age_recommendation", ageRecommendation)
            .put("age_delta", ageDelta)
            .put("activity", activity)
            .put("language", eventLanguage)
        // Each coordinate is checked on its own, so one can be sent without the other.
        latitude?.let { body.put("latitude", it) }
        longitude?.let { body.put("longitude", it) }
        return parseEvent(post("/events", body).getJSONObject("event"))
    }

    /**
     * Same body as createEvent but sent with PUT to the event's path; activity and language
     * default to empty strings when the caller omits them.
     */
    suspend fun updateEvent(
        eventId: String,
        title: String,
        description: String,
        city: String,
        venue: String,
        startsAt: String,
        category: String,
        maxParticipants: Int,
        visibility: String,
        participantDetails: String,
        genderRestriction: String,
        ageRecommendation: Int,
        ageDelta: Int,
        latitude: Double?,
        longitude: Double?,
        activity: String = "",
        eventLanguage: String = "",
    ): CyprusEvent {
        val body = JSONObject()
            .put("title", title)
            .put("description", description)
            .put("city", city)
            .put("venue", venue)
            .put("starts_at", startsAt)
            .put("category", category)
            .put("max_participants", maxParticipants)
            .put("visibility", visibility)
            .put("participant_details", participantDetails)
            .put("gender_restriction", genderRestriction)
            .put("age_recommendation", ageRecommendation)
            .put("age_delta", ageDelta)
            .put("activity", activity)
            .put("language", eventLanguage)
        latitude?.let { body.put("latitude", it) }
        longitude?.let { body.put("longitude", it) }
        return parseEvent(put("/events/$eventId", body).getJSONObject("event"))
    }

    /**
     * Returns only the status string; the deleted event is not parsed.
     */
    suspend fun deleteEvent(eventId: String): String {
        return delete("/events/$eventId").getString("status")
    }

    /**
     * Join, decline, leave, check-in and the image calls all return the event as updated by the
     * server, so the caller can replace its copy.
     */
    suspend fun joinEvent(eventId: String): CyprusEvent {
        return parseEvent(post("/events/$eventId/join", JSONObject()).getJSONObject("event"))
    }

    suspend fun declineEvent(eventId: String): CyprusEvent {
        return parseEvent(post("/events/$eventId/decline", JSONObject()).getJSONObject("event"))
    }

    /**
     * The image travels as a base64 string inside the JSON body, not as multipart data.
     */
    suspend fun uploadEventImage(eventId: String, imageBase64: String): CyprusEvent {
        return parseEvent(post("/events/$eventId/image", JSONObject().put("image_base64", imageBase64)).getJSONObject("event"))
    }

    suspend fun deleteEventImage(eventId: String): CyprusEvent {
        return parseEvent(delete("/events/$eventId/image").getJSONObject("event"))
    }

    /**
     * Both reading and saving go through parsePushRegions, so the result has the same shape either
     * way.
     */
    suspend fun pushRegions(): PushRegions {
        return parsePushRegions(get("/me/push-regions"))
    }

    suspend fun savePushRegions(regions: List<String>): PushRegions {
        val body = JSONObject().put("regions", JSONArray(regions))
        return parsePushRegions(put("/me/push-regions", body))
    }

    // Reads a string array under the given key, dropping blank entries.
    private fun parsePushRegionsStrings(obj: JSONObject, key: String): List<String> {
        // A missing array gives an empty list; blank entries are dropped after reading, so ["A",
        // "", " "] becomes ["A"].
        val arr = obj.optJSONArray(key) ?: return emptyList()
        return buildList {
            for (i in 0 until arr.length()) {
                add(arr.optString(i))
            }
        }.filter { it.isNotBlank() }
    }

    /**
     * The third field is false unless the server says otherwise.
     */
    private fun parsePushRegions(json: JSONObject): PushRegions = PushRegions(
        parsePushRegionsStrings(json, "regions"),
        parsePushRegionsStrings(json, "available"),
        json.optBoolean("configured", false),
    )

    /**
     * Posts an empty body; the returned event reflects the user's new status.
     */
    suspend fun leaveEvent(eventId: String): CyprusEvent {
        return parseEvent(post("/events/$eventId/leave", JSONObject()).getJSONObject("event"))
    }

    // These members of ApiClient hold the server calls for event check-in and invitations,
    // groups, direct and group chats, chat messages, and push registration. Each call posts
    // or fetches JSON and parses the reply into a model.
    @Throws(JSONException::class)
    suspend fun checkInEvent(eventId: String): CyprusEvent =
        parseEvent(post("/events/$eventId/checkin", JSONObject()).getJSONObject("event"))
    /**
     * Returns the server status string for an invitation sent by name and email rather than by
     * member id.
     */
    @Throws(JSONException::class)
    suspend fun inviteToEvent(eventId: String, inviteeName: String, inviteeEmail: String): String =
        post("/events/invite", JSONObject().put("event_id", eventId).put("invitee_name", inviteeName).put("invitee_email", inviteeEmail)).getString("status")
    /**
     * getJSONArray throws if "groups" is missing.
     */
    suspend fun groups(): List<CommunityGroup> {
        val json = get("/groups").getJSONArray("groups"); return List(json.length()) { parseGroup(json.getJSONObject(it)) }
    }
    suspend fun createGroup(title: String, description: String, city: String, category: String, visibility: String): CommunityGroup =
        parseGroup(post("/groups", JSONObject().put("title", title).put("description", description).put("city", city).put("category", category).put("visibility", visibility)).getJSONObject("group"))
    suspend fun joinGroup(groupId: String): CommunityGroup =
        parseGroup(post("/groups/$groupId/join", JSONObject()).getJSONObject("group"))
    suspend fun leaveGroup(groupId: String): CommunityGroup =
        parseGroup(post("/groups/$groupId/leave", JSONObject()).getJSONObject("group"))
    suspend fun createDirectChat(targetUserId: String): ChatSummary =
        parseChat(post("/chats/direct", JSONObject().put("target_user_id", targetUserId)).getJSONObject("chat"))
    /**
     * Member ids are copied into a JSONArray one by one, in the caller's order.
     */
    suspend fun createGroupChat(title: String, memberIds: List<String>): ChatSummary {
        val ids = JSONArray(); memberIds.forEach { ids.put(it) }
        return parseChat(post("/chats/group", JSONObject().put("title", title).put("member_ids", ids)).getJSONObject("chat"))
    }
    suspend fun messages(chatId: String): List<ChatMessage> {
        val json = get("/chats/$chatId/messages").getJSONArray("messages"); return List(json.length()) { parseMessage(json.getJSONObject(it)) }
    }
    suspend fun sendMessage(chatId: String, body: String): ChatMessage =
        parseMessage(post("/chats/$chatId/messages", JSONObject().put("body", body)).getJSONObject("message"))
    /**
     * Registers the device token with fixed platform and provider values and returns the server
     * status.
     */
    suspend fun preparePush(pushToken: String): String =
        post("/push/register", JSONObject().put("platform", "android").put("provider", "fcm").put("push_token", pushToken)).getString("status")

    /**
     * Asks the server to create a notification and parses it with the same parser as the list
     * call.
     */
    suspend fun createTestNotification(): NotificationItem {
        val response = post("/notifications/test", JSONObject())
        return parseNotificationItem(response.getJSONObject("notification"))
    }

    suspend fun notifications(): List<NotificationItem> {
        val items = get("/notifications").getJSONArray("notifications")
        return buildList {
            for (i in 0 until items.length()) {
                add(parseNotificationItem(items.getJSONObject(i)))
            }
        }
    }

    /**
     * Sends an empty PUT body; only the path tells the server which notification to mark.
     */
    suspend fun markNotificationRead(notificationId: String): String {
        return put("/notifications/$notificationId/read", JSONObject()).getString("status")
    }

    /**
     * The settings live under a "notifications" object; getJSONObject throws if it is absent.
     */
    suspend fun notificationSettings(): NotificationSettings {
        val response = get("/me/notifications").getJSONObject("notifications")
        return parseNotificationSettings(response)
    }

    /**
     * Sends all ten flags every time, so a save replaces the whole settings set with the caller's
     * values.
     */
    suspend fun saveNotificationSettings(settings: NotificationSettings): NotificationSettings {
        val body = JSONObject()
            .put("push_enabled", settings.pushEnabled)
            .put("email_enabled", settings.emailEnabled)
            .put("event_reminders", settings.eventReminders)
            .put("event_updates", settings.eventUpdates)
            .put("invitations", settings.invitations)
            .put("direct_messages", settings.directMessages)
            .put("group_messages", settings.groupMessages)
            .put("weekly_digest", settings.weeklyDigest)
            .put("product_updates", settings.productUpdates)
            .put("marketing", settings.marketing)
        val response = put("/me/notifications", body).getJSONObject("notifications")
        return parseNotificationSettings(response)
    }

    /**
     * Read and save both parse the "privacy" object with the same defaults.
     */
    suspend fun privacySettings(): PrivacySettings {
        val response = get("/me/privacy").getJSONObject("privacy")
        return parsePrivacySettings(response)
    }

    suspend fun savePrivacySettings(settings: PrivacySettings): PrivacySettings {
        val body = JSONObject()
            .put("privacy_policy_accepted", settings.privacyPolicyAccepted)
            .put("terms_accepted", settings.termsAccepted)
            .put("analytics_consent", settings.analyticsConsent)
            .put("marketing_consent", settings.marketingConsent)
            .put("profile_visibility", settings.profileVisibility)
            .put("location_visibility", settings.locationVisibility)
            .put("allow_member_search", settings.allowMemberSearch)
        val response = put("/me/privacy", body).getJSONObject("privacy")
        return parsePrivacySettings(response)
    }

    /**
     * Posts the request type and details and returns the status string.
     */
    suspend fun createDataRequest(type: String, details: String): String {
        val body = JSONObject()
            .put("type", type)
            .put("details", details)
        return post("/me/data-requests", body).getString("status")
    }

    /**
     * Priority is always "normal"; the return value is the new ticket id, and a reply without it
     * throws.
     */
    suspend fun createSupportTicket(category: String, subject: String, body: String): String {
        val payload = JSONObject()
            .put("category", category)
            .put("subject", subject)
            .put("body", body)
            .put("priority", "normal")
        return post("/support/tickets", payload).getString("ticket_id")
    }

    /**
     * Fetched without auth, so plans can be shown before login.
     */
    @Throws(JSONException::class)
    suspend fun billingPlans(): List<BillingPlan> {
        // A missing "plans" array is treated as an empty list
        val rows = get("/billing/plans", needsAuth = false).optJSONArray("plans") ?: JSONArray()
        // sortedBy is stable, so plans with equal rank keep server order, and a plan missing
        // "rank" counts as 0 and sorts first: ranks 2, 0, 1 become 0, 1, 2.
        return buildList {
            for (i in 0 until rows.length()) {
                val plan = rows.getJSONObject(i)
                add(
                    BillingPlan(
                        tier = plan.optString("tier"),
                        label = plan.optString("label"),
                        audience = plan.optString("audience", "private"),
                        rank = plan.optInt("rank", 0),
                        amountCents = plan.optInt("amount_cents", 0),
                        currency = plan.optString("currency", "EUR"),
                        googleProductId = plan.optString("google_product_id", ""),
                        googleAvailable = plan.optBoolean("google_available", false),
                    ),
                )
            }
        }.sortedBy { it.rank }
    }

  /**
   * Reading the subscription and syncing a store purchase share one parser, so both return the
   * full subscription state after the call.
   */
  suspend fun billingSubscription(): SubscriptionStatus = parseSubscriptionStatus(get("/billing/subscription"))
  suspend fun syncGooglePurchase(purchaseToken: String): SubscriptionStatus = parseSubscriptionStatus(post("/billing/google/purchases", JSONObject().put("purchase_token", purchaseToken)))

  /**
   * Sends the tile title and type along with the user's note, city, date and contact wish, and
   * returns the status string.
   */
  suspend fun saveTileInput(detail: TileDetail, note: String, city: String, date: String, contactWish: String): String {
    val payload = JSONObject()
      .put("tile_title", detail.title).put("tile_type", detail.type).put("note", note).put("city", city).put("date", date).put("contact_wish", contactWish)
    val event = detail.event
    // The event id is added only when the tile is tied to an event.
    if (event != null) payload.put("event_id", event.id)
    return post("/tile-inputs", payload).getString("status")
  }
  /**
   * Reports a message by id; if the reply's report object has no status, "open" is returned.
   */
  suspend fun reportMessage(messageId: String, reason: String, details: String): String = post("/reports", JSONObject().put("reported_message_id", messageId).put("reason", reason).put("details", details)).getJSONObject("report").optString("status", "open")
  /**
   * Each target id is sent only when not blank, so the server receives whichever of the two the
   * caller supplies.
   */
  suspend fun createReport(reportedEventId: String?, reportedUserId: String?, reason: String, details: String): String {
    val payload = JSONObject().put("reason", reason).put("details", details)
    if (!reportedEventId.isNullOrBlank()) payload.put("reported_event_id", reportedEventId)
    if (!reportedUserId.isNullOrBlank()) payload.put("reported_user_id", reportedUserId)
    return post("/reports", payload).getJSONObject("report").getString("status")
  }
  /**
   * getJSONObject throws if the reply lacks "stats"; inside it every counter defaults to zero.
   */
  suspend fun adminStats(): AdminStats = parseAdminStats(get("/admin/stats").getJSONObject("stats"))
  /**
   * Read without auth; every field has a local fallback, so a reply with none of the keys still
   * yields a complete AppVersion.
   */
  suspend fun latestVersion(): AppVersion {
    val json = get("/app/version", needsAuth = false)
    // Missing release notes give an empty list, and blank notes are dropped below.
    val notesJson = json.optJSONArray("release_notes") ?: JSONArray()

    return AppVersion(
      json.optInt("version_code", 67),
      json.optString("version_name", "0.2.65"),
      json.optInt("minimum_supported_code", 1),
      json.optBoolean("required", false),
      json.optString(
        "apk_url",
        "https://www.app.example/downloads/android/app-latest.apk",
      ),
      (0 until notesJson.length())
        .map { notesJson.optString(it) }
        .filter { it.isNotBlank() },
    )
  }

  /**
   * get, post and put share requestBuilder for URL and auth; each runs execute on Dispatchers.IO
   * because the OkHttp call blocks.
   */
  private suspend fun get(path: String, needsAuth: Boolean = true): JSONObject = withContext(Dispatchers.IO) { execute(requestBuilder(path, needsAuth).get().build()) }
  private suspend fun post(path: String, body: JSONObject, needsAuth: Boolean = true): JSONObject = withContext(Dispatchers.IO) { execute(requestBuilder(path, needsAuth).post(body.toString().toRequestBody(JsonMediaType)).build()) }
  private suspend fun put(path: String, body: JSONObject, needsAuth: Boolean = true): JSONObject = withContext(Dispatchers.IO) { execute(requestBuilder(path, needsAuth).put(body.toString().toRequestBody(JsonMediaType)).build()) }
  /**
   * Builds its own request with the same auth rule as requestBuilder because the body is optional;
   * with no body the DELETE is sent without one.
   */
  private suspend fun delete(path: String, body: JSONObject? = null, needsAuth: Boolean = true): JSONObject = withContext(Dispatchers.IO) { execute(Request.Builder().url(baseUrl + path).delete(body?.toString()?.toRequestBody(JsonMediaType)).also { if (needsAuth && token.isNotBlank()) it.header("Authorization", "Bearer $token") }.build()) }
  /**
   * The header is added only when needsAuth is true and the token is not blank.
   */
  private fun requestBuilder(path: String, needsAuth: Boolean = true) = Request.Builder().url(baseUrl + path).also { if (needsAuth && token.isNotBlank()) it.header("Authorization", "Bearer $token") }
  /**
   * Runs the call synchronously on the calling thread and closes the response through use; it can
   * also be called directly with any prepared Request.
   */
  fun execute(request: Request): JSONObject = http.newCall(request).execute().use { response ->
    val text = response.body?.string().orEmpty()
    // A blank body becomes an empty object, so calls whose replies have no content still succeed;
    // a non-blank body that is not a JSON object makes the constructor throw JSONException before
    // the status is checked.
    val json = if (text.isBlank()) JSONObject() else JSONObject(text)
    // The server's "error" field becomes the message; without it the message is built from the
    // code, e.g. "HTTP 404".
    if (!response.isSuccessful) throw ApiException(response.code, json.optString("error", "HTTP ${response.code}"))
    json
  }

    // Parsers that turn JSON objects from the server into the app's data models.
    private fun parseUser(json: JSONObject): UserProfile = UserProfile(
        id = json.getString("id"),
        email = json.getString("email"),
        displayName = json.getString("display_name"),
        profileType = json.getString("profile_type"),
        city = json.getString("city"),
        preferredLanguage = sanitizeLanguage(json.optString("preferred_language", "de")),
        bio = json.optString("bio", ""),
        avatarUrl = json.optString("avatar_url", ""),
        premiumTier = json.optString("premium_tier", "free"),
        role = json.optString("role", "member"),
        verified = json.optBoolean("verified", false),
        trustScore = json.optInt("trust_score", 0),
        radiusKm = json.optInt("radius_km", 25),
        birthDateSet = json.optBoolean("birth_date_set", true),
        avatarPending = json.optBoolean("avatar_pending", false),
        ageVisible = json.optBoolean("age_visible", false),
        age = if (json.isNull("age")) 0 else json.optInt("age", 0)
    )

    /**
     * age is null when missing, null, non-numeric or not positive: 34 stays 34, while 0 becomes
     * null.
     */
    private fun parseMember(json: JSONObject): MemberProfile = MemberProfile(
        id = json.getString("id"),
        displayName = json.getString("display_name"),
        profileType = json.getString("profile_type"),
        city = json.getString("city"),
        avatarUrl = json.optString("avatar_url", ""),
        premiumTier = json.optString("premium_tier", "free"),
        role = json.optString("role", "member"),
        verified = json.optBoolean("verified", false),
        trustScore = json.optInt("trust_score", 0),
        isFavorite = json.optBoolean("is_favorite", false),
        favoriteCreatedAt = json.optString("favorite_created_at", ""),
        sharedEvents = json.optInt("shared_events", 0),
        checkedInTogether = json.optBoolean("checked_in_together", false),
        participantStatus = json.optString("status", ""),
        attendanceConfirmed = json.optBoolean("attendance_confirmed", false),
        age = if (!json.has("age") || json.isNull("age")) null else json.optInt("age").takeIf { it > 0 },
        avatarPending = json.optBoolean("avatar_pending", false)
    )

    /**
     * Required fields use getString and throw when absent; the rest fall back to defaults, such as
     * 8 participants, "public" visibility and "all" for gender restriction.
     */
    private fun parseEvent(json: JSONObject): CyprusEvent {
        // The captain is optional; when missing, captain name, badge and user id all become empty
        // strings.
        val captain = json.optJSONObject("captain")
        return CyprusEvent(
            id = json.getString("id"),
            title = json.getString("title"),
            description = json.getString("description"),
            city = json.getString("city"),
            venue = json.getString("venue"),
            startsAt = json.getString("starts_at"),
            maxParticipants = json.optInt("max_participants", 8),
            category = json.getString("category"),
            visibility = json.optString("visibility", "public"),
            participantDetails = json.optString("participant_details", ""),
            genderRestriction = json.optString("gender_restriction", "all"),
            ageRecommendation = json.optInt("age_recommendation", 0),
            ageDelta = json.optInt("age_delta", 0),
            participants = json.optInt("participants", 0),
            participantPreviews = json.optJSONArray("participant_previews").let { previews ->
                if (previews == null) emptyList()
                else (0 until previews.length()).map { index ->
                    val preview = previews.getJSONObject(index)
                    // Each preview falls back to an empty avatar; a missing preview array gives an
                    // empty list.
                    ParticipantPreview(
                        id = preview.optString("id"),
                        displayName = preview.optString("display_name"),
                        avatarUrl = preview.optString("avatar_url", "")
                    )
                }
            },
            waitlistCount = json.optInt("waitlist_count", 0),
            userStatus = json.optString("user_status", ""),
            checkedIn = json.optBoolean("checked_in", false),
            inviteCode = json.optString("invite_code", ""),
            inviteCount = json.optInt("invite_count", 0),
            creatorId = json.optString("creator_id", ""),
            latitude = json.optNullableDouble("latitude"),
            longitude = json.optNullableDouble("longitude"),
            isFavorite = json.optBoolean("is_favorite", false),
            favoriteCreatedAt = json.optString("favorite_created_at", ""),
            chatId = json.optString("chat_id", ""),
            isOfficial = json.optBoolean("is_official", false),
            attendanceConfirmed = json.optBoolean("attendance_confirmed", false),
            captainName = captain?.optString("display_name", "") ?: "",
            captainBadge = captain?.optString("badge_label", "") ?: "",
            imageUrl = if (json.isNull("image_url")) "" else json.optString("image_url", "").trim(),
            declinedCount = json.optInt("declined_count", 0),
            isHighlighted = json.optBoolean("is_highlighted", false),
            hostBusiness = json.optBoolean("host_business", false),
            captainUserId = captain?.optString("user_id", "") ?: "",
            activity = if (json.isNull("activity")) "" else json.optString("activity", ""),
            eventLanguage = if (json.isNull("language")) "" else json.optString("language", ""),
            hasStarted = json.optBoolean("has_started", false),
            isInvited = json.optBoolean("is_invited", false)
        )
    }

    /**
     * A missing category becomes "Community" and a missing visibility "public".
     */
    private fun parseGroup(json: JSONObject): CommunityGroup = CommunityGroup(
        id = json.getString("id"),
        title = json.getString("title"),
        description = json.getString("description"),
        city = json.getString("city"),
        category = json.optString("category", "Community"),
        visibility = json.optString("visibility", "public"),
        creatorId = json.optString("creator_id", ""),
        chatId = json.optString("chat_id", ""),
        memberCount = json.optInt("member_count", 0),
        userStatus = json.optString("user_status", ""),
        userRole = json.optString("user_role", "")
    )

    /**
     * A notification without a title gets the fixed fallback "Mitteilung"; unread items have an
     * empty readAt.
     */
    private fun parseNotificationItem(json: JSONObject): NotificationItem = NotificationItem(
        id = json.getString("id"),
        type = json.optString("type", "update"),
        title = json.optString("title", "Mitteilung"),
        body = json.optString("body", ""),
        entityType = json.optString("entity_type", ""),
        entityId = json.optString("entity_id", ""),
        actorUserId = json.optString("actor_user_id", ""),
        actorName = json.optString("actor_name", ""),
        actorAvatarUrl = json.optString("actor_avatar_url", ""),
        createdAt = json.optString("created_at", ""),
        readAt = json.optString("read_at", "")
    )

    /**
     * Channels for reminders, updates, invitations and messages default to on, while digest,
     * product updates and marketing default to off.
     */
    private fun parseNotificationSettings(json: JSONObject): NotificationSettings = NotificationSettings(
        pushEnabled = json.optBoolean("push_enabled", true),
        emailEnabled = json.optBoolean("email_enabled", true),
        eventReminders = json.optBoolean("event_reminders", true),
        eventUpdates = json.optBoolean("event_updates", true),
        invitations = json.optBoolean("invitations", true),
        directMessages = json.optBoolean("direct_messages", true),
        groupMessages = json.optBoolean("group_messages", true),
        weeklyDigest = json.optBoolean("weekly_digest", false),
        productUpdates = json.optBoolean("product_updates", false),
        marketing = json.optBoolean("marketing", false)
    )

    /**
     * Consents default to false and member search to true when the server omits them.
     */
    private fun parsePrivacySettings(json: JSONObject): PrivacySettings = PrivacySettings(
        privacyPolicyAccepted = json.optBoolean("privacy_policy_accepted", false),
        termsAccepted = json.optBoolean("terms_accepted", false),
        analyticsConsent = json.optBoolean("analytics_consent", false),
        marketingConsent = json.optBoolean("marketing_consent", false),
        profileVisibility = json.optString("profile_visibility", "members"),
        locationVisibility = json.optString("location_visibility", "city"),
        allowMemberSearch = json.optBoolean("allow_member_search", true)
    )

    /**
     * Null expiry and manage URL are turned into empty strings; the account id defaults to empty.
     */
    private fun parseSubscriptionStatus(json: JSONObject): SubscriptionStatus {
        val subscriptions = json.optJSONArray("subscriptions") ?: JSONArray()
        return SubscriptionStatus(
            tier = json.optString("tier", "free"),
            subscriptions = (0 until subscriptions.length()).map { index ->
                val item = subscriptions.getJSONObject(index)
                StoreSubscription(
                    platform = item.optString("platform"),
                    tier = item.optString("tier"),
                    productId = item.optString("product_id"),
                    status = item.optString("status"),
                    expiresAt = if (item.isNull("expires_at")) "" else item.optString("expires_at", ""),
                    autoRenew = item.optBoolean("auto_renew", false),
                    manageUrl = if (item.isNull("manage_url")) "" else item.optString("manage_url", "")
                )
            },
            googleAccountId = json.optString("google_obfuscated_account_id", "")
        )
    }

    /**
     * Only the id is required; type defaults to "avatar" and status to "pending".
     */
    private fun parseProfileChangeRequest(json: JSONObject): ProfileChangeRequest = ProfileChangeRequest(
        id = json.getString("id"),
        requestType = json.optString("request_type", "avatar"),
        status = json.optString("status", "pending"),
        publicUrl = json.optString("public_url", ""),
        createdAt = json.optString("created_at", ""),
        reviewedAt = json.optString("reviewed_at", "")
    )

    /**
     * When "member_count" is missing, the count falls back to the number of members in the array:
     * three members and no count give 3.
     */
    private fun parseChat(json: JSONObject): ChatSummary {
        val members = json.optJSONArray("members") ?: JSONArray()
        return ChatSummary(
            id = json.getString("id"),
            type = json.optString("type", "direct"),
            title = json.optString("title", "Chat"),
            eventId = json.optString("event_id", ""),
            groupId = json.optString("group_id", ""),
            lastMessage = json.optString("last_message", ""),
            lastAt = json.optString("last_at", ""),
            memberCount = json.optInt("member_count", members.length()),
            members = (0 until members.length()).map { index ->
                parseMember(members.getJSONObject(index))
            }
        )
    }

    /**
     * Every counter defaults to zero, so a partial stats object still parses.
     */
    private fun parseAdminStats(json: JSONObject): AdminStats = AdminStats(
        users = json.optInt("users", 0),
        verifiedUsers = json.optInt("verified_users", 0),
        events = json.optInt("events", 0),
        groups = json.optInt("groups", 0),
        activeEventParticipants = json.optInt("active_event_participants", 0),
        waitlistedEventParticipants = json.optInt("waitlisted_event_participants", 0),
        checkins = json.optInt("checkins", 0),
        openReports = json.optInt("open_reports", 0),
        queuedNotifications = json.optInt("queued_notifications", 0),
        paidReceipts = json.optInt("paid_receipts", 0)
    )

    /**
     * Every field except the sender name is required; a message missing any of them makes the call
     * throw JSONException.
     */
    private fun parseMessage(json: JSONObject): ChatMessage = ChatMessage(
        id = json.getString("id"),
        chatId = json.getString("chat_id"),
        senderId = json.getString("sender_id"),
        senderName = json.optString("sender_name", "Member"),
        body = json.getString("body"),
        createdAt = json.getString("created_at")
    )
}
