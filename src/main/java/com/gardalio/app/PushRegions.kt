/*
 * Pairs a region list with the available regions and a configured flag.
 */
package com.gardalio.app

data class PushRegions(
    val regions: List<String>,
    val available: List<String>,
    val configured: Boolean
)
