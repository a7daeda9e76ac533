/*
 * A small tile that stacks a bold value above a muted label on a rounded, tinted background.
 */
package com.gardalio.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** A number (or short word) over its label. */
@Composable
fun AdminMetric(value: String, label: String, modifier: Modifier = Modifier) {
    // The caller's modifier comes first, so its size or weight applies before the background and
    // the 10 dp inner padding.
    Column(modifier.background(OmazingTheme.colors.accentAltQuiet, RoundedCornerShape(14.dp)).padding(10.dp)) {
        // Both lines are held to one line, so a long value or label is cut off rather than making
        // the tile taller.
        Text(value, color = OmazingTheme.colors.text, fontWeight = FontWeight.Bold, fontSize = 18.sp, maxLines = 1)
        Text(label, color = OmazingTheme.colors.textMuted, fontSize = 12.sp, maxLines = 1)
    }
}
