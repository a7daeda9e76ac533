/*
 * Shows a short text as a pill-shaped chip on a tinted background.
 */
package com.gardalio.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun Badge(text: String) {
    // RoundedCornerShape(50) is a percentage, so the corners round to half the height and both
    // ends are fully round.
    Text(
        text,
        Modifier.background(OmazingTheme.colors.accentQuiet, RoundedCornerShape(50)).padding(horizontal = 10.dp, vertical = 4.dp),
        color = OmazingTheme.colors.text,
        fontSize = 12.sp,
    )
}
