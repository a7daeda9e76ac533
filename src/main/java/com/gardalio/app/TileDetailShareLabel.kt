/*
 * Shows one Text, passing the stored language and five fixed share strings to tx.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class TileDetailShareLabel(
    private val language: String,
) {
    @Composable
    operator fun RowScope.invoke() {
        Text(
            tx(
                language,
                "Mit App teilen",
                "Share with app",
                "Κοινοποίηση με app",
                "Поделиться через приложение",
                "用应用分享"
            )
        )
    }
}
