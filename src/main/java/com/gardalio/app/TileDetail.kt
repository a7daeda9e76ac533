/*
 * Holds a tile's text and type, defaulting city to "Zypern" and event to null.
 */
package com.gardalio.app

internal data class TileDetail(
    val title: String,
    val summary: String,
    val type: String,
    val city: String = "Zypern",
    val event: CyprusEvent? = null
)
