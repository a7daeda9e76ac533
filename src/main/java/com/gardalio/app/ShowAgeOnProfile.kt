/*
 * Makes the age visible on the user's profile through the API and writes any error into the status
 * state in the chosen language.
 */
package com.gardalio.app

import androidx.compose.runtime.MutableState

internal suspend fun showAgeOnProfile(extraApi: ExtraApi, language: String, ageSwitchBusy: MutableState<Boolean>, ageStatus: MutableState<String>) {
                    // Busy flag is cleared before the status text is set
                    ageStatus.value = try {
                        extraApi.setAgeVisible(true)
                        ""
                    } catch (e: Exception) {
                        // On failure the status takes the error text. On success the status is
                        // cleared.
                        apiErrorText(language, e)
                    } finally {
                        ageSwitchBusy.value = false
                    }
}
