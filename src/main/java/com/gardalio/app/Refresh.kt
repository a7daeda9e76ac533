package com.gardalio.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Reloads the profile, the events and the latest app version. The state changes only when all
 * three arrived, so a failed refresh leaves a missing profile missing (the offline screen stays)
 * and shows why in message. Without a token there is nothing to refresh.
 */
internal fun refresh(
    scope: CoroutineScope,
    token: MutableState<String>,
    loading: MutableState<Boolean>,
    store: SessionStore,
    apiUrl: MutableState<String>,
    user: MutableState<UserProfile?>,
    language: MutableState<String>,
    events: MutableState<List<CyprusEvent>>,
    message: MutableState<String>,
    latestVersion: MutableState<AppVersion?>,
) {
    if (token.value.isBlank()) return
    loading.value = true
    val started = token.value
    scope.launch {
        try {
            val api = authedApi(apiUrl, token)
            val me = api.me()
            val serverEvents = api.events()
            val version = api.latestVersion()
            // A sign-out (or account deletion) while this ran wins: its state and message stay.
            if (token.value != started) return@launch
            user.value = me
            events.value = serverEvents
            latestVersion.value = version
            // As after login, the profile's language wins and is kept for the next start.
            language.value = sanitizeLanguage(me.preferredLanguage.ifBlank { language.value })
            store.saveLanguage(language.value)
            message.value = ""
        } catch (error: Exception) {
            if (token.value == started) message.value = apiErrorText(language.value, error)
        } finally {
            loading.value = false
        }
    }
}
