package com.gardalio.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

class ApiClient(private val baseUrl: String, private val token: String, private val http: OkHttpClient = OkHttpClient()) {
  suspend fun billingSubscription(): SubscriptionStatus = parseSubscriptionStatus(get("/billing/subscription"))
  suspend fun syncGooglePurchase(purchaseToken: String): SubscriptionStatus = parseSubscriptionStatus(post("/billing/google/purchases", JSONObject().put("purchase_token", purchaseToken)))

  suspend fun saveTileInput(detail: TileDetail, note: String, city: String, date: String, contactWish: String): String {
    val payload = JSONObject()
      .put("tile_title", detail.title).put("tile_type", detail.type).put("note", note).put("city", city).put("date", date).put("contact_wish", contactWish)
    val event = detail.event
    if (event != null) payload.put("event_id", event.id)
    return post("/tile-inputs", payload).getString("status")
  }
  suspend fun reportMessage(messageId: String, reason: String, details: String): String = post("/reports", JSONObject().put("reported_message_id", messageId).put("reason", reason).put("details", details)).getJSONObject("report").optString("status", "open")
  suspend fun createReport(reportedEventId: String?, reportedUserId: String?, reason: String, details: String): String {
    val payload = JSONObject().put("reason", reason).put("details", details)
    if (!reportedEventId.isNullOrBlank()) payload.put("reported_event_id", reportedEventId)
    if (!reportedUserId.isNullOrBlank()) payload.put("reported_user_id", reportedUserId)
    return post("/reports", payload).getJSONObject("report").getString("status")
  }
  suspend fun adminStats(): AdminStats = parseAdminStats(get("/admin/stats").getJSONObject("stats"))
  suspend fun latestVersion(): AppVersion {
    val json = get("/app/version", auth = false)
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

  private suspend fun get(path: String, auth: Boolean = true): JSONObject = withContext(Dispatchers.IO) { execute(requestBuilder(path, auth).get().build()) }
  private suspend fun post(path: String, body: JSONObject, auth: Boolean = true): JSONObject = withContext(Dispatchers.IO) { execute(requestBuilder(path, auth).post(body.toString().toRequestBody(JsonMediaType)).build()) }
  private suspend fun put(path: String, body: JSONObject, auth: Boolean = true): JSONObject = withContext(Dispatchers.IO) { execute(requestBuilder(path, auth).put(body.toString().toRequestBody(JsonMediaType)).build()) }
  private suspend fun delete(path: String, body: JSONObject? = null, auth: Boolean = true): JSONObject = withContext(Dispatchers.IO) { execute(Request.Builder().url(baseUrl.trimEnd(*charArrayOf()) + path).delete(body?.toString()?.toRequestBody(JsonMediaType)).also { if (auth && token.isNotBlank()) it.header("Authorization", "Bearer $token") }.build()) }
  private fun requestBuilder(path: String, auth: Boolean = true) = Request.Builder().url(baseUrl.trimEnd(*charArrayOf()) + path).also { if (auth && token.isNotBlank()) it.header("Authorization", "Bearer $token") }
  fun execute(request: Request): JSONObject = http.newCall(request).execute().use { response ->
    val text = response.body?.string().orEmpty()
    val json = if (text.isBlank()) JSONObject() else JSONObject(text)
    if (!response.isSuccessful) throw ApiException(response.code, json.optString("error", "HTTP ${response.code}"))
    json
  }
}
