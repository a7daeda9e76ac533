/*
 * Persists session data in a private SharedPreferences file: the auth token, API base URL,
 * language, cached event categories, a device token, already-notified notification ids, a
 * remembered login name and pending logouts. API URLs pass through normalizeApiUrl on both save
 * and read, so apiUrl always returns a cleaned or default URL. Writes use asynchronous apply,
 * except clearTokenIf, which commits synchronously.
 */
package com.gardalio.app

import android.content.Context
import java.util.UUID

class SessionStore(context: Context) {
  private val prefs = context.getSharedPreferences("gardalio", Context.MODE_PRIVATE)

  fun token(): String = prefs.getString("token", "").orEmpty()
  fun language(): String = sanitizeLanguage(prefs.getString("language", "de") ?: "de")
  // Blank, emulator and legacy host values fall back to the default API.
  private fun normalizeApiUrl(value: String): String {
    // Whitespace and trailing slashes are removed, so " x/api// " becomes "x/api".
    val cleaned = value.trim().trimEnd('/')
    return if (cleaned.isBlank() || cleaned == "http://10.0.2.2:8787" || cleaned.contains("legacy-host.example", ignoreCase = true)) {
      "https://www.club-app.example/api"
    } else {
      cleaned
    }
  }
  fun apiUrl(): String = normalizeApiUrl(prefs.getString("api_url", "").orEmpty())

  fun save(token: String, apiUrl: String) {
    prefs.edit().putString("token", token).putString("api_url", normalizeApiUrl(apiUrl)).apply()
  }

  fun saveApiUrl(apiUrl: String) {
    prefs.edit().putString("api_url", normalizeApiUrl(apiUrl)).apply()
  }

  fun cachedEventCategories(): String = prefs.getString("event_categories", "").orEmpty()
  fun saveEventCategories(raw: String) = prefs.edit().putString("event_categories", raw).apply()

  fun saveLanguage(language: String) {
    prefs.edit().putString("language", sanitizeLanguage(language)).apply()
  }

  /**
   * The token is generated only once and stored without the prefix, so every call returns the same
   * value with "android-local:" prepended.
   */
  fun deviceToken(): String {
    val stored = prefs.getString("device_token", "").orEmpty()
    if (stored.isNotBlank()) return "android-local:$stored"
    val generated = UUID.randomUUID().toString()
    prefs.edit().putString("device_token", generated).apply()
    return "android-local:$generated"
  }

  /**
   * Splits the comma-joined string; blank pieces are dropped, so an unset preference yields an
   * empty set.
   */
  fun notifiedNotificationIds(): Set<String> =
    prefs.getString("notified_notification_ids", "").orEmpty()
      .split(",")
      .map { it.trim() }
      .filter { it.isNotBlank() }
      .toSet()

  fun rememberNotifiedNotificationIds(ids: Set<String>) {
    // Only the first 120 ids in the set's iteration order are kept.
    prefs.edit().putString("notified_notification_ids", ids.take(120).joinToString(",")).apply()
  }

  fun rememberedLogin(): String = prefs.getString("remembered_login", "").orEmpty()
  fun rememberLoginEnabled(): Boolean = prefs.getBoolean("remember_login", false)

  /**
   * Disabling also removes the stored name, so rememberedLogin then returns an empty string.
   */
  fun saveRememberedLogin(loginName: String, enabled: Boolean) {
    val edit = prefs.edit().putBoolean("remember_login", enabled)
    if (enabled) {
      edit.putString("remembered_login", loginName.trim())
    } else {
      edit.remove("remembered_login")
    }
    edit.apply()
  }

  fun pendingLogouts(): Set<String> = prefs.getStringSet("pending_logouts", emptySet()).orEmpty()
  fun addPendingLogout(apiUrl: String, token: String) {
    // Each entry is the URL and token joined by a tab, and at most five entries are kept.
    val current = pendingLogouts() + "$apiUrl\t$token"
    prefs.edit().putStringSet("pending_logouts", current.toList().takeLast(5).toSet()).apply()
  }
  fun removePendingLogout(entry: String) {
    prefs.edit().putStringSet("pending_logouts", pendingLogouts() - entry).apply()
  }

  /**
   * Compares and removes under a lock: it returns false without clearing if the stored token no
   * longer matches expected, and commit writes the change before true is returned.
   */
  @Synchronized
  fun clearTokenIf(expected: String): Boolean {
    if (token() != expected) return false
    prefs.edit().remove("token").commit()
    return true
  }

  fun clearToken() = prefs.edit().remove("token").apply()
  fun notificationPermissionAsked(): Boolean = prefs.getBoolean("notif_permission_asked", false)
  fun markNotificationPermissionAsked() = prefs.edit().putBoolean("notif_permission_asked", true).apply()
}
