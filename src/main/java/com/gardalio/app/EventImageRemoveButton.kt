/*
 * Renders a danger-coloured button that removes an event's image through ExtraApi and reports the
 * result through shared Compose state. A click closes the confirmation, marks the screen busy and
 * clears the error flag. It then starts a coroutine in the given scope that calls the deletion.
 * The returned event goes to onEventUpdated, and a localized success or failure message goes into
 * status.
 */
package com.gardalio.app

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class EventImageRemoveButton(
    private val confirmRemove: MutableState<Boolean>,
    private val busy: MutableState<Boolean>,
    private val statusIsError: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val onEventUpdated: (CyprusEvent) -> Unit,
    private val extraApi: ExtraApi,
    private val event: CyprusEvent,
    private val status: MutableState<String>,
    private val language: String,
) {
    @Composable
    fun Content() {
        Button(
            onClick = {
                confirmRemove.value = false
                busy.value = true
                statusIsError.value = false
                scope.launch {
                    try {
                        // onEventUpdated runs before the success message is set, so an exception
                        // thrown there also ends in the catch branch.
                        val updated = extraApi.deleteEventImage(event.id)
                        onEventUpdated(updated)
                        status.value = tx(language, "Bild entfernt.", "Image removed.", "Image removed.", "Image removed.", "Image removed.")
                    } catch (e: Exception) {
                        statusIsError.value = true
                        // The message joins the localized prefix and apiErrorText's description of
                        // the exception with ": ".
                        status.value = tx(
                            language,
                            "Bild konnte nicht entfernt werden",
                            "Image could not be removed",
                            "Image could not be removed",
                            "Image could not be removed",
                            "Image could not be removed",
                        ) + ": " + apiErrorText(language, e)
                    } finally {
                        // Runs after success, failure and cancellation alike, so busy is reset
                        // whenever the coroutine stops.
                        busy.value = false
                    }
                }
            },
            colors = ButtonDefaults.buttonColors(
                containerColor = OmazingTheme.colors.danger,
                contentColor = OmazingTheme.colors.onAccent,
            ),
        ) {
            Text(tx(language, "Entfernen", "Remove", "Remove", "Remove", "Remove"))
        }
    }
}
