/*
 * Immutable venue record: id, name, city and an image link with its attribution and license.
 */
package com.gardalio.app

internal data class CyprusPlace(
    val id: String,
    val name: String,
    val city: String,
    val imageUrl: String,
    val imageAttribution: String,
    val imageLicense: String,
    val venueType: String = "place",
    val address: String = "",
    val dataLicense: String = ""
)
