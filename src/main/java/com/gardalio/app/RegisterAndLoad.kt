/*
 * Creates an account with the form data and the current UI language, then follows the same path as
 * login: token and profile go into state, and language, token and URL go to the store. It then
 * fetches events with the token and switches to the home section. Unlike login, it stores no
 * remembered-login choice, and failures become a localized message.
 */
package com.gardalio.app

import androidx.compose.runtime.MutableState

internal suspend fun registerAndLoad(
    email: String,
    password: String,
    name: String,
    city: String,
    profileType: String,
    birthDate: String,
    acceptedTerms: Boolean,
    store: SessionStore,
    apiUrl: MutableState<String>,
    language: MutableState<String>,
    token: MutableState<String>,
    events: MutableState<List<CyprusEvent>>,
    user: MutableState<UserProfile?>,
    selectedSection: MutableState<Section>,
    message: MutableState<String>,
    loading: MutableState<Boolean>
) {
    try {
        val client = ApiClient(apiUrl.value)
        val session = client.register(email, password, name, city, profileType, language.value, birthDate, acceptedTerms)
        token.value = session.first
        events.value = emptyList()
        user.value = session.second
        // The profile's language wins unless it is blank, in which case the current UI language is
        // kept.
        language.value = sanitizeLanguage(session.second.preferredLanguage.ifBlank { language.value })
        store.saveLanguage(language.value)
        store.save(token.value, apiUrl.value)
        val protectedClient = ApiClient(apiUrl.value, session.first)
        events.value = protectedClient.events()
        // Reached only after events load, so a failed fetch leaves the user on the current
        // section.
        selectedSection.value = Section.Home
        message.value = ""
    } catch (error: Exception) {
        message.value = tx(
            language.value,
            "Registrierung fehlgeschlagen",
            "Registration failed",
            "Η εγγραφή απέτυχε",
            "Регистрация не удалась",
            "注册失败"
        ) + ": ${apiErrorText(language.value, error)}"
    } finally {
        loading.value = false
    }
}
