package com.gardalio.app

/**
 * Immutable key with label strings and its nested list of activity options.
 */
internal data class EventCategoryOption(
    val key: String,
    val labels: List<String>,
    val activities: List<EventActivityOption>
)
