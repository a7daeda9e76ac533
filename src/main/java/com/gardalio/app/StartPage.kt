package com.gardalio.app

/**
 * venues defaults to false, so callers can pass only label and city.
 */
data class StartPage(val label: String, val city: String, val venues: Boolean = false)
