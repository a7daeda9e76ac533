/*
 * Shows a ↻ symbol before the localized refresh text, on one line that ends in an ellipsis when
 * space runs out.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow

@Composable
fun RowScope.RefreshLabel(language: String) {
  Text(
    "↻ ${t(language, "refresh")}",
    overflow = TextOverflow.Ellipsis,
    maxLines = 1
  )
}
