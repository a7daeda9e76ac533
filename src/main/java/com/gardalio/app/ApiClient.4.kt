package com.gardalio.app

import org.json.JSONArray
import org.json.JSONObject

class ApiClient {

    suspend fun mutedUsers(): List<MemberProfile> {
        val json = get("/me/mutes")
        // A response without "mutes" gives an empty list rather than an error.
        val array = json.optJSONArray("mutes") ?: JSONArray()
        return List(array.length()) { index ->
            val mute = array.getJSONObject(index)
            // Profile fields come from the nested "target" object, but the id comes from the mute
            // entry itself; a missing target leaves every profile field at its default.
            val target = mute.optJSONObject("target") ?: JSONObject()
            MemberProfile(
                id = mute.optString("target_user_id"),
                displayName = target.optString("display_name", "Member"),
                fullName = "",
                city = target.optString("city", ""),
                // A JSON null avatar becomes an empty string
                avatarUrl = target.optString("avatar_url", "").takeIf { !target.isNull("avatar_url") }.orEmpty(),
                bio = "",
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

    suspend fun eventFilters(): EventFilterPrefs {
        val json = get("/me/event-filters")
        return parseEventFilterPrefs(json)
    }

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

    private fun parseEventFilterPrefs(json: JSONObject): EventFilterPrefs {
        // Both reading and saving go through here, so the PUT response must also wrap its values
        // in "filters"; a missing object yields city "", 25 km and "official".
        val filters = json.optJSONObject("filters") ?: JSONObject()
        return EventFilterPrefs(
            city = filters.optString("city", ""),
            radiusKm = filters.optInt("radius_km", 25),
            filter = filters.optString("filter", "official")
        )
    }

    suspend fun confirmAttendance(eventId: String, userId: String) {
        // Attendance is always sent as host-confirmed; the caller supplies only whose attendance
        // it is.
        post(
            "/events/$eventId/confirm-attendance",
            JSONObject()
                .put("user_id", userId)
                .put("confirmation_type", "host_confirmed")
        )
    }

    suspend fun favoriteMembers(): List<MemberProfile> {
        val json = get("/me/favorites/users")
        // getJSONArray throws JSONException when "members" is absent, unlike the optional lookup
        // in mutedUsers.
        val members = json.getJSONArray("members")
        return List(members.length()) { parseMember(members.getJSONObject(it)) }
    }

    suspend fun knownPeople(): List<MemberProfile> {
        val json = get("/me/known-people")
        val members = json.getJSONArray("members")
        return List(members.length()) { parseMember(members.getJSONObject(it)) }
    }

    suspend fun favoriteUser(userId: String): MemberProfile {
        val json = post("/me/favorites/users/$userId", JSONObject())
        return parseMember(json.getJSONObject("member"))
    }

    suspend fun unfavoriteUser(userId: String): String {
        val json = delete("/me/favorites/users/$userId")
        // getString throws if the delete response has no "status".
        return json.getString("status")
    }

    suspend fun chats(): List<ChatSummary> {
        val json = get("/chats")
        val chats = json.getJSONArray("chats")
        return List(chats.length()) { parseChat(chats.getJSONObject(it)) }
    }

}
