package com.gardalio.app

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ApiClient {

    suspend fun createTestNotification(): NotificationItem {
        val response = post("/notifications/test", JSONObject())
        // This throws JSONException if the reply has no "notification" object.
        return parseNotificationItem(response.getJSONObject("notification"))
    }

    suspend fun notifications(): List<NotificationItem> {
        // Unlike billingPlans, a missing "notifications" array throws JSONException instead of
        // yielding an empty list.
        val items = get("/notifications").getJSONArray("notifications")
        return buildList {
            for (i in 0 until items.length()) {
                add(parseNotificationItem(items.getJSONObject(i)))
            }
        }
    }

    suspend fun markNotificationRead(notificationId: String): String {
        return put("/notifications/$notificationId/read", JSONObject()).getString("status")
    }

    suspend fun notificationSettings(): NotificationSettings {
        val response = get("/me/notifications").getJSONObject("notifications")
        return parseNotificationSettings(response)
    }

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
        // The result is parsed from the server's reply, not copied from the submitted settings, so
        // it reflects what the server stored.
        val response = put("/me/notifications", body).getJSONObject("notifications")
        return parseNotificationSettings(response)
    }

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
        // The server's reply is returned rather than the submitted object, as with notification
        // settings.
        val response = put("/me/privacy", body).getJSONObject("privacy")
        return parsePrivacySettings(response)
    }

    suspend fun createDataRequest(type: String, details: String): String {
        val body = JSONObject()
            .put("type", type)
            .put("details", details)
        return post("/me/data-requests", body).getString("status")
    }

    suspend fun createSupportTicket(category: String, subject: String, body: String): String {
        // Every ticket is sent with priority "normal", and callers cannot choose another.
        val payload = JSONObject()
            .put("category", category)
            .put("subject", subject)
            .put("body", body)
            .put("priority", "normal")
        return post("/support/tickets", payload).getString("ticket_id")
    }

    @Throws(JSONException::class)
    suspend fun billingPlans(): List<BillingPlan> {
        // A missing "plans" array is treated as an empty list
        val rows = get("/billing/plans", needsAuth = false).optJSONArray("plans") ?: JSONArray()
        // Plans are sorted by rank after parsing. sortedBy is stable, so plans with equal rank
        // keep the server's order, and a plan without "rank" counts as 0 and comes first.
        return buildList {
            for (i in 0 until rows.length()) {
                // Each entry must be a JSON object, or this throws JSONException, even though the
                // plan's fields are read leniently with defaults.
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
}
