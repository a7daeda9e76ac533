/*
 * Sends edited profile fields to the API and copies the returned profile into the user state, the
 * active language and the saved session store.
 */
package com.gardalio.app

import androidx.compose.runtime.MutableState

internal class ProfileUpdater(
    private val store: SessionStore,
    private val apiUrl: MutableState<String>,
    private val token: MutableState<String>,
    private val user: MutableState<UserProfile?>,
    private val language: MutableState<String>
) {
    suspend operator fun invoke(
        displayName: String,
        city: String,
        profileType: String,
        bio: String,
        avatarUrl: String,
        preferredLanguage: String
    ): UserProfile {
        // Any API exception reaches the caller before state is touched, so nothing changes when
        // this call fails.
        val updated = authedApi(apiUrl, token).updateProfile(
            displayName,
            city,
            profileType,
            bio,
            avatarUrl,
            preferredLanguage
        )
        user.value = updated
        // The language comes from the server's reply, not the preferredLanguage argument, and
        // passes through sanitizeLanguage before it is shown and saved.
        language.value = sanitizeLanguage(updated.preferredLanguage)
        store.saveLanguage(language.value)
        return updated
    }
}
