/*
 * Draws a round, tinted badge with the first letter of a display name, at a size the caller
 * chooses.
 */
package com.gardalio.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The member's initial on a round badge; the picture itself is not loaded here. */
@Composable
fun Avatar(displayName: String, avatarUrl: String, size: Dp = 44.dp) {
    Box(Modifier.size(size).background(OmazingTheme.colors.accentQuiet, CircleShape), contentAlignment = Alignment.Center) {
        // The name is trimmed, cut to its first character and uppercased, and a blank name shows
        // "?": " anna" gives "A", "" gives "?". The letter is 40% of the badge, so 44 dp gives
        // 17.6 sp.
        Text(
            displayName.trim().take(1).uppercase().ifBlank { "?" },
            color = OmazingTheme.colors.accent,
            fontWeight = FontWeight.Bold,
            fontSize = (size.value * 0.4f).sp,
        )
    }
}
