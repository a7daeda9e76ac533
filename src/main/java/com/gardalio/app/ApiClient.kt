package com.gardalio.app

import okhttp3.OkHttpClient
import org.json.JSONObject

internal class ApiClient(
    val baseUrl: String,
    val token: String = ""
) {
    private val http = OkHttpClient()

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
        // getString and getJSONObject throw JSONException if the token or user field is missing.
        return json.getString("token") to parseUser(json.getJSONObject("user"))
    }

    suspend fun login(email: String, password: String): Pair<String, UserProfile> {
        val json = post(
            "/auth/login",
            JSONObject().put("email", email).put("password", password),
            needsAuth = false
        )
        return json.getString("token") to parseUser(json.getJSONObject("user"))
    }

    suspend fun forgotPassword(email: String) {
        // Only this call trims the email; register and login send it as given.
        post("/auth/password/forgot", JSONObject().put("email", email.trim()), needsAuth = false)
    }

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
                    // Any provider other than "google" gets the Apple label.
                    if (provider == "google") "Google Member" else "Apple Member"
                })
                .put("city", city.ifBlank { "Limassol" })
                .put("profile_type", profileType.ifBlank { "expat" })
                .put("preferred_language", sanitizeLanguage(preferredLanguage)),
            needsAuth = false
        )
        return json.getString("token") to parseUser(json.getJSONObject("user"))
    }

    suspend fun me(): UserProfile {
        val json = get("/me")
        return parseUser(json.getJSONObject("user"))
    }

    suspend fun setBirthDate(birthDate: String): UserProfile {
        val json = put("/me", JSONObject().put("birth_date", birthDate))
        return parseUser(json.getJSONObject("user"))
    }

    suspend fun changePassword(current: String, newPassword: String): String {
        val json = post(
            "/me/password",
            JSONObject()
                .put("current_password", current)
                .put("new_password", newPassword)
        )
        // Returns an empty string when the response carries no token.
        return json.optString("token", "")
    }

    suspend fun logout() {
        post("/auth/logout", JSONObject())
    }

    /**
     * Falls back to an empty string when no support field is returned.
     */
    suspend fun supportEmail(): String =
        get("/legal", needsAuth = false).optString("support", "")

    /** Deletes the account; returns the number of store subscriptions that are still active. */
    suspend fun deleteAccount(password: String): Int {
        val json = delete("/me", JSONObject().put("password", password))
        // A missing array counts as zero still-active subscriptions.
        return json.optJSONArray("store_subscriptions_still_active")?.length() ?: 0
    }

    /**
     * Reads the current profile first so the PUT resends the existing name, city, type, bio and
     * avatar with the new language. This costs two requests, and a profile change made between
     * them is overwritten with the older values.
     */
    suspend fun updateLanguage(language: String): UserProfile {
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

}
