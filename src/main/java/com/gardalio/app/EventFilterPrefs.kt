package com.gardalio.app

/**
 * All fields are val, so a changed preference needs copy() with the new value.
 */
private data class EventFilterPrefs(val city: String, val radiusKm: Int, val filter: String)
