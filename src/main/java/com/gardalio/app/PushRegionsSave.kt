package com.gardalio.app

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

/**
 * Persists the chosen push regions, in the order of the available regions.
 *
 * Stores the regions the server returned, takes over its selection and asks
 * for notification permission if at least one region is set.
 *
 * Reports the outcome in [statusState]; [savingState] clears the in-flight flag.
 */
internal suspend fun savePushRegionsAction(
    extraApi: ExtraApi,
    current: PushRegions,
    language: String,
    chosenState: MutableState<Set<String>>,
    regionsState: MutableState<PushRegions?>,
    context: Context,
    permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    savingState: MutableState<Boolean>,
    statusState: MutableState<String>
) {
    val result: String = try {
        val chosen = chosenState.value
        // Follows the order of the available regions and drops chosen ones not in that list. For
        // example, available [N, S, W] with chosen {W, X, N} sends [N, W].
        val ordered = current.available.filter { it in chosen }
        val saved = extraApi.savePushRegions(ordered)
        // State changes only after the server accepts the save. On failure the regions and
        // selection stay as they were.
        regionsState.value = saved
        // Keep the selection the server returned.
        chosenState.value = saved.regions.toSet()
        // Permission is only requested when the saved result has at least one region.
        if (saved.regions.isNotEmpty()) askNotificationPermissionIfNeeded(context, permissionLauncher)
        tx(
            language,
            "Regionen gespeichert.",
            "Regions saved.",
            "Regions saved.",
            "Regions saved.",
            "Regions saved.",
        )
    } catch (e: Exception) {
        tx(
            language,
            "Konnte nicht speichern",
            "Could not save",
            "Could not save",
            "Could not save",
            "Could not save",
        ) + ": " + apiErrorText(language, e)
    } finally {
        savingState.value = false
    }
    // Written after the saving flag is cleared, with either the success or the error text.
    statusState.value = result
}
