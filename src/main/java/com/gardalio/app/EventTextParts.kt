/*
 * Immutable pair of body and duration strings, equal only when both match.
 */
package com.gardalio.app

internal data class EventTextParts(val body: String, val duration: String)
