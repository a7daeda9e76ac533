/*
 * Finishes meetup creation by attaching the picked image to the event just created, then writes
 * the result into UI state. A failed upload never stops creation: the event is kept without the
 * image, and a warning is shown.
 */
package com.gardalio.app

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun uploadCreatedEventImage(
    extraApi: ExtraApi,
    event: CyprusEvent,
    language: String,
    successText: String,
    context: Context,
    imageUri: Uri,
    imageWarning: MutableState<String>,
    creating: MutableState<Boolean>,
    status: MutableState<String>,
    createdEvent: MutableState<CyprusEvent?>,
    eventImage: MutableState<Uri?>
) {
    val finalEvent = try {
        // Encode the picked image off the main thread before uploading it
        val imageData = withContext(Dispatchers.IO) { uriToDataUrl(context, imageUri) }
        // The old warning is cleared only after encoding has succeeded, right before the upload
        // call.
        imageWarning.value = ""
        extraApi.uploadEventImage(event.id, imageData)
    } catch (error: Exception) {
        imageWarning.value = tx(
            language,
            "Das Bild konnte nicht hochgeladen werden. Du kannst es im Treffen erneut hinzufügen",
            "The image could not be uploaded. You can add it again in the meetup",
            "The image could not be uploaded. You can add it again in the meetup",
            "The image could not be uploaded. You can add it again in the meetup",
            "The image could not be uploaded. You can add it again in the meetup",
        ) + ": " + apiErrorText(language, error)
        // Falls back to the event as created, so it still ends up in createdEvent.
        event
    }

    // These steps run on both paths: they end the saving state, show success and clear the picked
    // image.
    creating.value = false
    status.value = successText
    createdEvent.value = finalEvent
    eventImage.value = null
}
