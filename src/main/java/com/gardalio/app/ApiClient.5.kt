package com.gardalio.app

import org.json.JSONArray
import org.json.JSONObject

class ApiClient {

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
        // A null coordinate leaves its key out of the body entirely, so the request carries no
        // latitude or longitude rather than a null value.
        latitude?.let { body.put("latitude", it) }
        longitude?.let { body.put("longitude", it) }
        // getJSONObject throws JSONException when the response has no "event" object, so a reply
        // without it fails instead of yielding an empty event.
        return parseEvent(post("/events", body).getJSONObject("event"))
    }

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
        // activity and eventLanguage default to empty strings, and those are still sent, not left
        // out.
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

    suspend fun deleteEvent(eventId: String): String {
        // getString throws if "status" is missing from the response.
        return delete("/events/$eventId").getString("status")
    }

    suspend fun joinEvent(eventId: String): CyprusEvent {
        // The event is named only by the path, so an empty JSON object is sent as the body.
        return parseEvent(post("/events/$eventId/join", JSONObject()).getJSONObject("event"))
    }

    suspend fun declineEvent(eventId: String): CyprusEvent {
        return parseEvent(post("/events/$eventId/decline", JSONObject()).getJSONObject("event"))
    }

    suspend fun uploadEventImage(eventId: String, imageBase64: String): CyprusEvent {
        return parseEvent(post("/events/$eventId/image", JSONObject().put("image_base64", imageBase64)).getJSONObject("event"))
    }

    suspend fun deleteEventImage(eventId: String): CyprusEvent {
        return parseEvent(delete("/events/$eventId/image").getJSONObject("event"))
    }

    suspend fun pushRegions(): PushRegions {
        return parsePushRegions(get("/me/push-regions"))
    }

    suspend fun savePushRegions(regions: List<String>): PushRegions {
        val body = JSONObject().put("regions", JSONArray(regions))
        return parsePushRegions(put("/me/push-regions", body))
    }

    // Reads a string array under the given key, dropping blank entries.
    private fun parsePushRegionsStrings(obj: JSONObject, key: String): List<String> {
        // A missing or non-array key gives an empty list; a JSON null entry reads as "" and is
        // then filtered out as blank.
        val arr = obj.optJSONArray(key) ?: return emptyList()
        return buildList {
            for (i in 0 until arr.length()) {
                add(arr.optString(i))
            }
        }.filter { it.isNotBlank() }
    }

    /**
     * Absent "configured" is read as false, and missing lists as empty, so a partial response
     * still parses.
     */
    private fun parsePushRegions(json: JSONObject): PushRegions = PushRegions(
        parsePushRegionsStrings(json, "regions"),
        parsePushRegionsStrings(json, "available"),
        json.optBoolean("configured", false),
    )

    suspend fun leaveEvent(eventId: String): CyprusEvent {
        return parseEvent(post("/events/$eventId/leave", JSONObject()).getJSONObject("event"))
    }

}
