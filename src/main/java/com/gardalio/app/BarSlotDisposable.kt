package com.gardalio.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult

/**
 * Leert den Slot beim Dispose nur, wenn er noch die eigene Leiste enthält.
 */
class BarSlotDisposable(private val slot: BottomBarSlot, private val bar: @Composable () -> Unit) :
    DisposableEffectResult {
    override fun dispose() {
        // Identity check: a bar installed meanwhile by another owner is not cleared by this
        // dispose.
        if (slot.content === bar) slot.content = null
    }
}
