/*
 * Renders SwarmSignalSummary from the notification feed. Because notificationFeed.value is read
 * during composition, assigning a new list to that state recomposes this item.
 */
package com.gardalio.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SwarmSignalItem(
    private val language: String,
    private val notificationFeed: MutableState<List<NotificationItem>>,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
    ) {
        SwarmSignalSummary(notificationFeed.value, language)
    }
}
