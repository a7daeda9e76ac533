/*
 * Shows a given string as small single-line text inside a row.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.PreviousLabel(previous: String) {
    // Width is capped at 220 dp and text at one line, so a long value is cut with an ellipsis
    // instead of widening or wrapping the row.
    Text(
        previous,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        fontSize = 12.sp,
        modifier = Modifier.widthIn(max = 220.dp)
    )
}
