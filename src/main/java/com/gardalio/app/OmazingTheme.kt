/*
 * Gives composables the current color tokens, or GardaLioPalette when no provider overrides
 * LocalOmazingColors.
 */
package com.gardalio.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf

val LocalOmazingColors = staticCompositionLocalOf { GardaLioPalette }

object OmazingTheme {
    val colors: OmazingColors
        @Composable get() = LocalOmazingColors.current
}
