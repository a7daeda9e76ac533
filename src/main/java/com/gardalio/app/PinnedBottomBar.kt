package com.gardalio.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.staticCompositionLocalOf

/** The main surface's bottom-bar slot; MainSurface provides one and shows its content in place of the nav bar. */
val LocalBottomBarSlot = staticCompositionLocalOf<BottomBarSlot?> { null }

/** Pins [content] as the bottom bar while this call is in composition. */
@Composable
fun PinnedBottomBar(content: @Composable () -> Unit) {
    // Without a surface that hosts a slot, the bar stays where it is called.
    val slot = LocalBottomBarSlot.current ?: return content()
    val latest = rememberUpdatedState(content)
    // The slot takes a composable lambda; the class is not one (see PinnedBottomBarContent).
    val bar = remember<@Composable () -> Unit> { val pinned = PinnedBottomBarContent(latest); { pinned() } }
    DisposableEffect(slot) {
        slot.content = bar
        BarSlotDisposable(slot, bar)
    }
}
