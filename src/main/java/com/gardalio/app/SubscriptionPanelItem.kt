/*
 * Adapts SubscriptionPanel to lazy-list item content. It passes the controller and language
 * through unchanged and ignores the item scope.
 */
package com.gardalio.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class SubscriptionPanelItem(
    private val subscriptions: SubscriptionController,
    private val language: String,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
    ) {
        SubscriptionPanel(subscriptions, language)
    }
}
