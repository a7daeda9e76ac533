/*
 * A categorised place with coordinates, plus the label and URL of its source.
 */
package com.gardalio.app

internal data class ImportantPlace(
    val category: String,
    val title: String,
    val city: String,
    val description: String,
    val latitude: Double,
    val longitude: Double,
    val sourceLabel: String,
    val sourceUrl: String,
)
