package com.gardalio.app

import androidx.compose.ui.graphics.Color

/**
 * Semantic color tokens exposed via composition local.
 */
data class OmazingColors(
    val bg: Color,
    val surface: Color,
    val surface2: Color,
    val line: Color,
    val lineStrong: Color,
    val text: Color,
    val textMuted: Color,
    val textFaint: Color,
    val accent: Color,
    val onAccent: Color,
    val accentQuiet: Color,
    val accentAlt: Color,
    val accentAltQuiet: Color,
    val link: Color,
    val success: Color,
    val warning: Color,
    val danger: Color,
    val seatTaken: Color,
    val seatFree: Color,
    val isDark: Boolean
)
