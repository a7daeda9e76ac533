/*
 * A venue in a city, with the coordinates of its location.
 */
package com.gardalio.app

internal data class IslandPlace(
    val city: String,
    val venue: String,
    val latitude: Double,
    val longitude: Double,
)
