/*
 * Signs in, puts the returned token and profile into Compose state, hands the language, token,
 * server URL and remembered-login choice to the store, then loads events with a client that
 * carries the token. Any exception becomes a localized error message, and loading is cleared on
 * every path.
 */
package com.gardalio.app

import androidx.compose.runtime.MutableState

internal suspend fun loginAndLoad(
    email: String,
    password: String,
    store: SessionStore,
    rememberLogin: Boolean,
    apiUrl: MutableState<String>,
    token: MutableState<String>,
    events: MutableState<List<CyprusEvent>>,
    user: MutableState<UserProfile?>,
    language: MutableState<String>,
    message: MutableState<String>,
    loading: MutableState<Boolean>
) {
    try {
        val client = ApiClient(apiUrl.value)
        val session = client.login(email, password)
        token.value = session.first
        // Clears the old list so events from a previous account are not shown before the new fetch
        // finishes.
        events.value = emptyList()
        user.value = session.second
        language.value = sanitizeLanguage(session.second.preferredLanguage.ifBlank { language.value })
        store.saveLanguage(language.value)
        store.save(token.value, apiUrl.value)
        store.saveRememberedLogin(email, rememberLogin)
        val protectedClient = ApiClient(apiUrl.value, session.first)
        events.value = protectedClient.events()
        // Runs only once events have loaded, so a failed fetch leaves the saved session in place
        // but shows the error.
        message.value = ""
    } catch (error: Exception) {
        message.value = tx(
            language.value,
            "Login fehlgeschlagen",
            "Login failed",
            "Η σύνδεση απέτυχε",
            "Вход не удался",
            "登录失败"
        ) + ": ${apiErrorText(language.value, error)}"
    } finally {
        loading.value = false
    }
}
