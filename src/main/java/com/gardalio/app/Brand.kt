/*
 * Fixed Compose colours and gradient lists that UI code reads directly; the object holds no state,
 * so every value is shared and never changes.
 */
package com.gardalio.app

import androidx.compose.ui.graphics.Color

/** Brand palette. */
object Brand {
    val Violet = Color(0xFF756EF3)
    val VioletDeep = Color(0xFF6660D5)
    val Lavender = Color(0xFFA7A5FF)
    val Sky = Color(0xFF77C7F2)
    val Apricot = Color(0xFFFFBE91)
    val Sand = Color(0xFFEED9BC)
    val Ink = Color(0xFF10172A)

    val Gradient = listOf(Lavender, Violet, Sky)
    /**
     * The middle stop is defined inline rather than as a named palette entry.
     */
    val GradientDeep = listOf(VioletDeep, Color(0xFF5B57C8), Color(0xFF3B6379))
    val GradientWarm = listOf(Apricot, Sand)

    // Scrim and glass tones.
    val Scrim = Color(0x8C10172A)
    /**
     * The leading byte of each ARGB value is alpha, so Scrim and GlassShade reuse Ink's RGB with
     * partial transparency, Scrim being more opaque.
     */
    val GlassShade = Color(0x7010172A)
    val GlassLine = Color(0x5CFFFFFF)
    val GlassLineSoft = Color(0x33FFFFFF)

    // Fixed white tones for content drawn on glass.
    val OnGlass = Color(0xFFFFFFFF)
    val OnGlassMuted = Color(0xC7FFFFFF)
}
