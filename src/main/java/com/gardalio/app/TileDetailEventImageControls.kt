/*
 * Turns EventImageControls into an invocable object inside a ColumnScope and forwards the stored
 * event, user, language and both callbacks unchanged.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

/**
 * event and onCreateReport may be null, and they are passed on without any check here.
 */
internal class TileDetailEventImageControls(
    private val event: CyprusEvent?,
    private val user: UserProfile,
    private val language: String,
    private val onCreateReport: (suspend (String, String?, String, String) -> String)?,
    private val onEventUpdated: (CyprusEvent) -> Unit
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        EventImageControls(event, user, language, onCreateReport, onEventUpdated)
    }
}
