package com.gardalio.app

import androidx.compose.runtime.Composable

object OmazingTheme {
    val colors: OmazingColors
        /**
         * Composable getter: returns the nearest provided OmazingColors, so it works only inside
         * composition.
         */
        @Composable get() = LocalOmazingColors.current
}
