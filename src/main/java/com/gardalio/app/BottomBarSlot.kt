package com.gardalio.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Observable slot holding the composable content of the bottom bar. */
class BottomBarSlot {
    /**
     * Compose state, so each assignment recomposes readers; starts null until set.
     */
    var content: (@Composable () -> Unit)? by mutableStateOf(null)
}
