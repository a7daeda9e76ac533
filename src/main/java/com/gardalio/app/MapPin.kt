/*
 * A titled, subtitled point given by latitude and longitude.
 */
package com.gardalio.app

internal data class MapPin(
    val title: String,
    val subtitle: String,
    val latitude: Double,
    val longitude: Double,
)
