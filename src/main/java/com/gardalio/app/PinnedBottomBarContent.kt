package com.gardalio.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/**
 * Ruft stets das zuletzt gesetzte Bar-Content-Lambda aus dem Compose-State auf.
 */
internal class PinnedBottomBarContent(private val latest: State<@Composable () -> Unit>) {
    /**
     * Reads latest.value on each call, so the slot keeps one instance while its content changes.
     */
    @Composable
    operator fun invoke() = latest.value()
}
