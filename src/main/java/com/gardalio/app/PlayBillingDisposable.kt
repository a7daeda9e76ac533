/*
 * Lets a DisposableEffect call end on the given PlayBilling when the effect is disposed.
 */
package com.gardalio.app

import androidx.compose.runtime.DisposableEffectResult

/** Disposable-Handle für [PlayBilling]. */
class PlayBillingDisposable(private val playBilling: PlayBilling) : DisposableEffectResult {
    override fun dispose() = playBilling.end()
}
