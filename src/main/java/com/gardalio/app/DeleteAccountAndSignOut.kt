/*
 * Deletes the account on the server with the given password, then clears the local session through
 * signOutLocally and sets a result message in the chosen language. The deletion call runs first,
 * so if it throws, nothing local is cleared and no message is set.
 */
package com.gardalio.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal suspend fun deleteAccountAndSignOut(
    password: String,
    store: SessionStore,
    scope: CoroutineScope,
    apiUrl: MutableState<String>,
    token: MutableState<String>,
    user: MutableState<UserProfile?>,
    events: MutableState<List<CyprusEvent>>,
    requestedEvent: MutableState<CyprusEvent?>,
    selected: MutableState<Section>,
    language: MutableState<String>,
    message: MutableState<String>
) {
    val cancelledSubscriptions = authedApi(apiUrl, token).deleteAccount(password)
    signOutLocally(
        store = store,
        scope = scope,
        token = token,
        apiUrl = apiUrl,
        user = user,
        events = events,
        requestedEvent = requestedEvent,
        selected = selected
    )
    val baseMessage = tx(
        language.value,
        de = "Dein Konto wurde gelöscht.",
        en = "Your account has been deleted.",
        gr = "Ο λογαριασμός σου διαγράφηκε.",
        ru = "Ваш аккаунт удален.",
        zh = "你的账号已删除。"
    )
    // A positive count adds a note that store subscriptions keep running, while zero or a negative
    // count gives the base message alone. For example, a count of 2 yields the deletion text
    // followed by the note naming 2 subscription(s).
    message.value = if (cancelledSubscriptions > 0) {
        "$baseMessage " + tx(
            language.value,
            de = "Achtung: $cancelledSubscriptions Abo(s) aus Google Play oder dem App Store laufen weiter, bis du sie dort kündigst.",
            en = "Note: $cancelledSubscriptions subscription(s) from Google Play or the App Store keep running until you cancel them there.",
            gr = "Προσοχή: $cancelledSubscriptions συνδρομή(ές) συνεχίζουν μέχρι να τις ακυρώσεις στο store.",
            ru = "Внимание: $cancelledSubscriptions подписк(и) продолжают действовать, пока вы не отмените их в магазине.",
            zh = "注意：$cancelledSubscriptions 个商店订阅会继续，直到你在商店中取消。"
        )
    } else {
        baseMessage
    }
}
