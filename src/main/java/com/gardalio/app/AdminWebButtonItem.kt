/*
 * Wraps the AdminWebButton composable as a lazy-list item, forwarding the stored language and
 * context each time the item composes.
 */
package com.gardalio.app

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class AdminWebButtonItem(
    private val language: String,
    private val context: Context
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        AdminWebButton(language, context)
    }
}
