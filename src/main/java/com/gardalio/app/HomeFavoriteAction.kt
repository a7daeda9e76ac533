/*
 * Toggles one event's favorite state and reports the outcome in favoriteStatus as localized text.
 * invoke picks the unfavorite or favorite callback from target.isFavorite and awaits it with
 * target.id. It then writes either a success message or an error message. The values returned by
 * both callbacks are ignored.
 */
package com.gardalio.app

import androidx.compose.runtime.MutableState

/**
 * Schaltet den Favoriten-Status eines Treffens auf dem HomeScreen um und
 * schreibt das Ergebnis in [favoriteStatus].
 */
internal class HomeFavoriteAction(
    private val target: CyprusEvent,
    private val onUnfavoriteEvent: suspend (String) -> String,
    private val language: String,
    private val onFavoriteEvent: suspend (String) -> CyprusEvent,
    private val favoriteStatus: MutableState<String>,
) {
    suspend fun invoke() {
        favoriteStatus.value =
            try {
                // The branch uses the isFavorite captured at construction. invoke never updates
                // target, so calling it twice on the same instance sends the same request twice.
                if (target.isFavorite) {
                    onUnfavoriteEvent(target.id)
                    tx(
                        language,
                        "Treffen-Favorit entfernt.",
                        "Meetup favorite removed.",
                        "Αφαιρέθηκε από αγαπημένα.",
                        "Встреча удалена из избранного.",
                        "已取消收藏聚会。",
                    )
                } else {
                    onFavoriteEvent(target.id)
                    tx(
                        language,
                        "Treffen favorisiert.",
                        "Meetup favorited.",
                        "Η συνάντηση αποθηκεύτηκε στα αγαπημένα.",
                        "Встреча добавлена в избранное.",
                        "已收藏聚会。",
                    )
                }
            } catch (e: Exception) {
                // Any Exception thrown by either callback ends here. The status becomes, for
                // example, "Favorite could not be saved: timeout". A null e.message is printed as
                // "null".
                val message =
                    tx(
                        language,
                        "Favorit konnte nicht gespeichert werden",
                        "Favorite could not be saved",
                        "Το αγαπημένο δεν αποθηκεύτηκε",
                        "Избранное не сохранено",
                        "收藏无法保存",
                    )
                "$message: ${e.message}"
            }
    }
}
