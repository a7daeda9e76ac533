/*
 * Sends the tile detail with its note, city, date and contact wish through the authed client, and
 * reports the outcome to onDone as a German message instead of throwing.
 */
package com.gardalio.app

import androidx.compose.runtime.MutableState

internal suspend fun saveTileInput(
    detail: TileDetail,
    note: String,
    city: String,
    date: String,
    contactWish: String,
    onDone: (String) -> Unit,
    apiUrl: MutableState<String>,
    token: MutableState<String>
) {
    // Any Exception, including one thrown by authedApi itself, becomes the failure text with its
    // message.
    val message = try {
        val client = authedApi(apiUrl, token)
        client.saveTileInput(detail, note, city, date, contactWish)
        "In der Datenbank gespeichert."
    } catch (exception: Exception) {
        "Konnte nicht speichern: ${exception.message}"
    }
    // onDone runs once after the attempt, with either text.
    onDone(message)
}
