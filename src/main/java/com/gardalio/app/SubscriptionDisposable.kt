/*
 * Wraps a SubscriptionController as a DisposableEffect result, so disposing the effect disposes
 * the controller.
 */
package com.gardalio.app

import androidx.compose.runtime.DisposableEffectResult

/** Disposable-Handler für [SubscriptionController]. */
internal class SubscriptionDisposable(private val subscriptions: SubscriptionController) : DisposableEffectResult {
    override fun dispose() = subscriptions.dispose()
}
