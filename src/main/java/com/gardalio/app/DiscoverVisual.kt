/*
 * Immutable display entry holding text fields, a city and a gradient color list.
 */
package com.gardalio.app

import androidx.compose.ui.graphics.Color

internal data class DiscoverVisual(
    val title: String,
    val subtitle: String,
    val type: String,
    val city: String,
    val gradient: List<Color>
)
