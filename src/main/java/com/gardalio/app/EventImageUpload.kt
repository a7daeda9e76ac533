/*
 * Uploads an image from the given URI as base64 for an event, passes the returned updated event to
 * the caller and reports the outcome through shared status state. Exceptions from reading or
 * uploading go to the catch, which flags an error and skips onEventUpdated; busy is cleared in
 * every case.
 */
package com.gardalio.app

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun uploadPickedEventImage(
    extraApi: ExtraApi,
    event: CyprusEvent,
    language: String,
    context: Context,
    uri: Uri,
    status: MutableState<String>,
    statusIsError: MutableState<Boolean>,
    busy: MutableState<Boolean>,
    onEventUpdated: (CyprusEvent) -> Unit
) {
    try {
        // Reading the URI runs on the IO dispatcher to keep blocking work off the calling thread.
        val imageBase64 = withContext(Dispatchers.IO) { eventImageBase64FromUri(context, uri) }
        val updatedEvent = extraApi.uploadEventImage(event.id, imageBase64)
        onEventUpdated(updatedEvent)
        status.value = tx(language, "Bild gespeichert.", "Image saved.", "Image saved.", "Image saved.", "Image saved.")
    } catch (error: Exception) {
        statusIsError.value = true
        status.value = tx(language, "Bild konnte nicht hochgeladen werden", "Image could not be uploaded", "Image could not be uploaded", "Image could not be uploaded", "Image could not be uploaded") + ": " + apiErrorText(language, error)
    } finally {
        busy.value = false
    }
}
