/*
 * Builds a suspend action that flips a meetup's favorite state and writes the outcome message into
 * the shared favoriteStatus state.
 */
package com.gardalio.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun FavoriteToggleAction(
    event: CyprusEvent,
    language: String,
    favoriteStatus: MutableState<String>,
    onFavoriteEvent: suspend (String) -> CyprusEvent,
    onUnfavoriteEvent: suspend (String) -> String
): suspend () -> Unit {
    return {
        // The whole try expression is assigned, so favoriteStatus receives the success text, or
        // the error text with the exception message appended when a callback throws an Exception.
        favoriteStatus.value = try {
            // The flag captured in event decides the direction, and the values returned by both
            // callbacks are ignored.
            if (event.isFavorite) {
                onUnfavoriteEvent(event.id)
                tx(language, "Treffen-Favorit entfernt.", "Meetup favorite removed.", "Αφαιρέθηκε από αγαπημένα.", "Встреча удалена из избранного.", "已取消收藏聚会。")
            } else {
                onFavoriteEvent(event.id)
                tx(language, "Treffen favorisiert.", "Meetup favorited.", "Η συνάντηση αποθηκεύτηκε στα αγαπημένα.", "Встреча добавлена в избранное.", "已收藏聚会。")
            }
        } catch (e: Exception) {
            "${tx(language, "Favorit konnte nicht gespeichert werden", "Favorite could not be saved", "Το αγαπημένο δεν αποθηκεύτηκε", "Избранное не сохранено", "收藏无法保存")}: ${e.message}"
        }
    }
}
