package com.gardalio.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class SavePrivacyAction(
    private val onSavePrivacy: suspend (PrivacySettings) -> PrivacySettings,
    private val privacySettings: PrivacySettings,
    private val privacyDelegate: MutableState<PrivacySettings?>,
    private val privacyStatusDelegate: MutableState<String>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        privacyStatusDelegate.value = try {
            // The delegate takes whatever onSavePrivacy returns, so the switches show the saved
            // result. On an exception the delegate keeps its value and the failure text is shown.
            privacyDelegate.value = onSavePrivacy(privacyDelegate.value ?: privacySettings)
            "Datenschutz gespeichert."
        } catch (e: Exception) {
            "Konnte nicht speichern: ${e.message}"
        }
    }
}
