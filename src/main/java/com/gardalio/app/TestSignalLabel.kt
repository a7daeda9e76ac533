/*
 * Shows the test-signal text from five fixed translations passed to tx, kept to one line and
 * ellipsized when the row is narrow.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow

@Composable
fun RowScope.TestSignalLabel(language: String) {
  Text(
    tx(language, "Testsignal", "Test signal", "Δοκιμή", "Тест", "测试"),
    overflow = TextOverflow.Ellipsis,
    maxLines = 1
  )
}
