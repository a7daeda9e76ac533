package com.gardalio.app

import android.net.Uri
import org.json.JSONObject

class ApiClient {
    /**
     * Only the language goes through sanitizeLanguage; blank strings in other fields are sent as
     * they are.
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
     * Returns the created change request, not an updated profile.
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

    suspend fun profileRequests(): List<ProfileChangeRequest> {
        val array = get("/me/profile-requests").getJSONArray("requests")
        // Keeps the server's order. getJSONObject throws if "requests" is missing or an entry is
        // not an object.
        return List(array.length()) { index -> parseProfileChangeRequest(array.getJSONObject(index)) }
    }

    suspend fun events(): List<CyprusEvent> {
        val array = get("/events").getJSONArray("events")
        return List(array.length()) { index -> parseEvent(array.getJSONObject(index)) }
    }

    suspend fun favoriteEvents(): List<CyprusEvent> {
        val array = get("/me/favorites/events").getJSONArray("events")
        return List(array.length()) { index -> parseEvent(array.getJSONObject(index)) }
    }

    suspend fun favoriteEvent(eventId: String): CyprusEvent =
        parseEvent(post("/me/favorites/events/$eventId", JSONObject()).getJSONObject("event"))

    suspend fun unfavoriteEvent(eventId: String): String =
        delete("/me/favorites/events/$eventId").getString("status")

    /**
     * Sent without auth and returned as unparsed JSON text.
     */
    suspend fun eventCategoriesRaw(): String =
        get("/event-categories", needsAuth = false).toString()

    /**
     * Blank text filters are left out, but an age of 0 is still sent because only null skips it.
     * Only the query is trimmed.
     */
    suspend fun searchMembers(search: MemberSearch): List<MemberProfile> {
        val params = buildList {
            if (search.query.isNotBlank()) add("q" to search.query.trim())
            if (search.city.isNotBlank()) add("city" to search.city)
            if (search.profileType.isNotBlank()) add("profile_type" to search.profileType)
            if (search.favoritesOnly) add("favorites" to "1")
            search.ageMin?.let { add("age_min" to it.toString()) }
            search.ageMax?.let { add("age_max" to it.toString()) }
            if (search.forEvent.isNotBlank()) add("for_event" to search.forEvent)
        }
        // Only parameter values are URI-encoded, keys are fixed literals. With no filters the path
        // stays "/members" with no "?".
        val query = if (params.isEmpty()) "" else "?" + params.joinToString("&") {
            "${it.first}=${Uri.encode(it.second)}"
        }
        val array = get("/members$query").getJSONArray("members")
        return List(array.length()) { index -> parseMember(array.getJSONObject(index)) }
    }

}
