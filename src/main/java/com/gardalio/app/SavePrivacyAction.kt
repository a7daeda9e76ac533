package com.gardalio.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class SavePrivacyAction(
    private val onSavePrivacy: suspend (PrivacySettings) -> PrivacySettings,
    private val privacySettings: PrivacySettings,
    private val privacyState: MutableState<PrivacySettings?>,
    private val privacyStatusState: MutableState<String>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        privacyStatusState.value = try {
            // privacyState takes whatever onSavePrivacy returns, so the switches show the saved
            // result. On an exception it keeps its value and the failure text is shown.
            privacyState.value = onSavePrivacy(privacyState.value ?: privacySettings)
            "Datenschutz gespeichert."
        } catch (e: Exception) {
            "Konnte nicht speichern: ${e.message}"
        }
    }
}
