/*
 * Immutable settings trio of city, integer radius and filter string, compared by value.
 */
package com.gardalio.app

internal data class EventFilterPrefs(val city: String, val radiusKm: Int, val filter: String)
