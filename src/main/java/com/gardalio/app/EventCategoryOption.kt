package com.gardalio.app

/**
 * Equality compares the key, the labels and the nested activity lists.
 */
private data class EventCategoryOption(
    val key: String,
    val labels: List<String>,
    val activities: List<EventActivityOption>
)
