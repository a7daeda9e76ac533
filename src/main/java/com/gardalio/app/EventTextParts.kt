package com.gardalio.app

/**
 * Destructures as (body, duration), in declaration order, through the generated component
 * functions.
 */
private data class EventTextParts(val body: String, val duration: String)
