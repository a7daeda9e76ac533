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

/** The app's one palette, built from the brand colours. */
val GardaLioPalette = OmazingColors(
    bg = Color(0xFFF6F5FF),
    surface = Color.White,
    surface2 = Brand.Sand.copy(alpha = 0.35f),
    line = Brand.Ink.copy(alpha = 0.12f),
    lineStrong = Brand.Ink.copy(alpha = 0.28f),
    text = Brand.Ink,
    textMuted = Brand.Ink.copy(alpha = 0.72f),
    textFaint = Brand.Ink.copy(alpha = 0.5f),
    accent = Brand.VioletDeep,
    onAccent = Brand.OnGlass,
    accentQuiet = Brand.Lavender.copy(alpha = 0.25f),
    accentAlt = Brand.Sky,
    accentAltQuiet = Brand.Sky.copy(alpha = 0.25f),
    link = Brand.VioletDeep,
    success = Color(0xFF2E7D32),
    warning = Color(0xFFB26A00),
    danger = Color(0xFFC62828),
    seatTaken = Brand.Violet,
    seatFree = Brand.Lavender.copy(alpha = 0.35f),
    isDark = false,
)
