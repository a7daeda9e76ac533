package com.gardalio.app

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

// These members of ApiClient hold the server calls for event check-in and invitations,
// groups, direct and group chats, chat messages, and push registration. Each call posts
// or fetches JSON and parses the reply into a model.
// Members used here that are declared in other parts of the class:
//   suspend fun get(path: String, needsAuth: Boolean = ...): JSONObject
//   suspend fun post(path: String, body: JSONObject, needsAuth: Boolean = ...): JSONObject
//   private fun parseEvent(json: JSONObject): CyprusEvent
//   private fun parseGroup(json: JSONObject): CommunityGroup
//   private fun parseChat(json: JSONObject): ChatSummary
//   private fun parseMessage(json: JSONObject): ChatMessage
class ApiClient(private val baseUrl: String) {
    /**
     * The body is an empty JSON object; the reply must carry an "event" object, or getJSONObject
     * throws JSONException.
     */
    @Throws(JSONException::class)
    suspend fun checkInEvent(eventId: String): CyprusEvent =
        parseEvent(post("/events/$eventId/checkin", JSONObject()).getJSONObject("event"))
    @Throws(JSONException::class)
    suspend fun inviteToEvent(eventId: String, inviteeName: String, inviteeEmail: String): String =
        post("/events/invite", JSONObject().put("event_id", eventId).put("invitee_name", inviteeName).put("invitee_email", inviteeEmail)).getString("status")
    suspend fun groups(): List<CommunityGroup> {
        // An empty "groups" array yields an empty list, and the list keeps the reply's order. A
        // missing key throws JSONException.
        val json = get("/groups").getJSONArray("groups"); return List(json.length()) { parseGroup(json.getJSONObject(it)) }
    }
    suspend fun createGroup(title: String, description: String, city: String, category: String, visibility: String): CommunityGroup =
        parseGroup(post("/groups", JSONObject().put("title", title).put("description", description).put("city", city).put("category", category).put("visibility", visibility)).getJSONObject("group"))
    /**
     * Join and leave both post an empty body and return the group parsed from the reply's "group"
     * object.
     */
    suspend fun joinGroup(groupId: String): CommunityGroup =
        parseGroup(post("/groups/$groupId/join", JSONObject()).getJSONObject("group"))
    suspend fun leaveGroup(groupId: String): CommunityGroup =
        parseGroup(post("/groups/$groupId/leave", JSONObject()).getJSONObject("group"))
    suspend fun createDirectChat(targetUserId: String): ChatSummary =
        parseChat(post("/chats/direct", JSONObject().put("target_user_id", targetUserId)).getJSONObject("chat"))
    suspend fun createGroupChat(title: String, memberIds: List<String>): ChatSummary {
        // Ids are copied one by one into a JSONArray, keeping list order; an empty list sends an
        // empty array.
        val ids = JSONArray(); memberIds.forEach { ids.put(it) }
        return parseChat(post("/chats/group", JSONObject().put("title", title).put("member_ids", ids)).getJSONObject("chat"))
    }
    suspend fun messages(chatId: String): List<ChatMessage> {
        val json = get("/chats/$chatId/messages").getJSONArray("messages"); return List(json.length()) { parseMessage(json.getJSONObject(it)) }
    }
    suspend fun sendMessage(chatId: String, body: String): ChatMessage =
        parseMessage(post("/chats/$chatId/messages", JSONObject().put("body", body)).getJSONObject("message"))
    /**
     * Platform and provider are fixed, so only the token varies. The reply's status string is
     * returned as is.
     */
    suspend fun preparePush(pushToken: String): String =
        post("/push/register", JSONObject().put("platform", "android").put("provider", "fcm").put("push_token", pushToken)).getString("status")
}
