package com.gardalio.app

import org.json.JSONArray
import org.json.JSONObject

class ApiClient {

    suspend fun inviteMembers(eventId: String, userIds: List<String>): InvitationResult {
        val response = post("/events/$eventId/invitations", JSONObject().put("user_ids", JSONArray(userIds))) as JSONObject
        // Only array lengths are counted; a missing "invited" or "skipped" array counts as 0
        // rather than failing.
        val invited = response.optJSONArray("invited")?.length() ?: 0
        val skipped = response.optJSONArray("skipped")?.length() ?: 0
        return InvitationResult(invited, skipped)
    }

    suspend fun setAgeVisible(visible: Boolean): UserProfile {
        val json = put("/me", JSONObject().put("age_visible", visible)) as JSONObject
        return parseUser(json.getJSONObject("user"))
    }

    suspend fun members(): List<MemberProfile> {
        val members = (get("/members") as JSONObject).getJSONArray("members")
        return (0 until members.length()).map { index -> parseMember(members.getJSONObject(index)) }
    }

    suspend fun eventParticipants(eventId: String): List<MemberProfile> {
        val participants = (get("/events/$eventId/participants") as JSONObject).getJSONArray("participants")
        return (0 until participants.length()).map { index -> parseMember(participants.getJSONObject(index)) }
    }

    suspend fun places(): List<CyprusPlace> = places(null, null, null)

    suspend fun popularPlaces(city: String, limit: Int = 25): List<CyprusPlace> {
        // URLEncoder form-encodes the city, so "Agia Napa" becomes "Agia+Napa".
        val encodedCity = java.net.URLEncoder.encode(city, "UTF-8")
        val places = (get("/places?city=$encodedCity&sort=popular&limit=$limit") as JSONObject).getJSONArray("places")
        return (0 until places.length()).map { index -> parsePlace(places.getJSONObject(index)) }
    }

    suspend fun places(city: String? = null, type: String? = null, query: String? = null): List<CyprusPlace> {
        val parameters = buildList {
            if (!city.isNullOrBlank()) add("city=${java.net.URLEncoder.encode(city, "UTF-8")}")
            // Selecting "Alle" sends no type parameter at all, so the server returns every venue
            // type; blank values are likewise dropped.
            if (!type.isNullOrBlank() && type != "Alle") add("type=${java.net.URLEncoder.encode(type, "UTF-8")}")
            if (!query.isNullOrBlank()) add("q=${java.net.URLEncoder.encode(query, "UTF-8")}")
            // The limit is always appended, so with no filters the request is "/places?limit=25"
            // and never ends with a bare "?".
            add("limit=25")
        }.joinToString("&")
        val places = (get("/places?$parameters") as JSONObject).getJSONArray("places")
        return (0 until places.length()).map { index -> parsePlace(places.getJSONObject(index)) }
    }

    /**
     * Missing id, name or city become "", and a missing venue_type becomes "place".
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

    suspend fun memberDetail(userId: String): MemberDetail {
        val json = get("/members/$userId") as JSONObject
        // A missing "member" or "stats" object falls back to empty values and zero counts.
        val member = json.optJSONObject("member") ?: JSONObject()
        val stats = json.optJSONObject("stats") ?: JSONObject()
        return MemberDetail(
            bio = member.optString("bio", ""),
            joinedEvents = stats.optInt("joined_events", 0),
            hostedEvents = stats.optInt("hosted_events", 0),
            groups = stats.optInt("groups", 0),
        )
    }

    suspend fun blockedUsers(): List<MemberProfile> {
        // A missing "blocks" array yields an empty list, whereas members() and places() throw when
        // their array is absent.
        val blocks = (get("/me/blocks") as JSONObject).optJSONArray("blocks") ?: JSONArray()
        return (0 until blocks.length()).map { index ->
            val item = blocks.getJSONObject(index)
            val target = item.optJSONObject("target") ?: JSONObject()
            // The id comes from the block entry, not the nested target; fields the block payload
            // lacks get fixed defaults.
            MemberProfile(
                id = item.optString("target_user_id"),
                displayName = target.optString("display_name", "Member"),
                bio = "",
                city = target.optString("city", ""),
                avatarUrl = target.optString("avatar_url", ""),
                ageGroup = "",
                membershipStatus = "member",
                verified = target.optBoolean("verified", false),
                trustScore = target.optInt("trust_score", 0),
            )
        }
    }

    suspend fun blockUser(userId: String, reason: String) {
        post("/me/blocks/$userId", JSONObject().put("reason", reason))
    }

    suspend fun unblockUser(userId: String) {
        delete("/me/blocks/$userId")
    }

}
