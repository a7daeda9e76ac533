/*
 * Shows the refresh button text in HeroPanel by passing language and the "refresh" key to t,
 * inside a RowScope extension invoke.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Beschriftung des "refresh"-Buttons im HeroPanel.
 */
class HeroRefreshLabel(
    private val language: String,
) {
    @Composable
    fun RowScope.invoke() {
        Text(t(language, "refresh"))
    }
}
