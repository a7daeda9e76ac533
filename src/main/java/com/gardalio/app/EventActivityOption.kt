package com.gardalio.app

/**
 * Immutable key paired with a list of label strings, compared by value.
 */
internal data class EventActivityOption(val key: String, val labels: List<String>)
