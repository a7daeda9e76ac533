/*
 * Draws a single Text inside a Row, its string taken from tx with the stored language and five
 * phrasings.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class CheckStatusLabel(
    private val language: String,
    ) {
        @Composable
        fun RowScope.Content() {
            Text(tx(language, "Status pruefen", "Check status", "Έλεγχος", "Проверить", "检查状态"))
        }
    }
