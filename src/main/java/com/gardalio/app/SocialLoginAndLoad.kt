/*
 * Logs in through a social provider, stores the returned token, profile and language, then loads
 * events with the new token and switches to Home, reporting any failure as a message.
 */
package com.gardalio.app

import androidx.compose.runtime.MutableState

/**
 * Social-Login über den Provider, danach sofort Events laden.
 */
internal suspend fun loginAndLoad(
    provider: String, name: String, city: String,
    profileType: String, store: SessionStore,
    apiUrlState: MutableState<String>, languageState: MutableState<String>,
    tokenState: MutableState<String>, eventsState: MutableState<List<CyprusEvent>>,
    userState: MutableState<UserProfile?>, selectedState: MutableState<Section>,
    messageState: MutableState<String>, loadingState: MutableState<Boolean>,
) {
    try {
        val api = ApiClient(apiUrlState.value)
        val authResponse =
            api.socialLogin(provider, name, city, profileType, languageState.value)
        tokenState.value = authResponse.first
        // Clears earlier events before the new user is set; they stay empty if the later events
        // request fails.
        eventsState.value = emptyList()
        userState.value = authResponse.second
        // A non-blank preferred language from the profile wins, otherwise the current one is kept;
        // either is sanitized.
        languageState.value =
            sanitizeLanguage(authResponse.second.preferredLanguage.ifBlank { languageState.value })
        store.saveLanguage(languageState.value)
        store.save(tokenState.value, apiUrlState.value)
        // A second client carries the new token, since the first was built only from the URL.
        val client = ApiClient(apiUrlState.value, authResponse.first)
        eventsState.value = client.events()
        selectedState.value = Section.Home
        messageState.value = ""
    } catch (error: Exception) {
        // Values set before the failure stay set; e.g. provider "google" yields "Google Login
        // fehlgeschlagen: …".
        messageState.value = "${provider.replaceFirstChar { it.uppercase() }} Login fehlgeschlagen: ${error.message}"
    } finally {
        // Resets loading on both success and failure.
        loadingState.value = false
    }
}
