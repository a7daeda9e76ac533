/*
 * Holds one store subscription record; active is true for only three status strings.
 */
package com.gardalio.app

internal data class StoreSubscription(
    val platform: String,
    val tier: String,
    val productId: String,
    val status: String,
    val expiresAt: String,
    val autoRenew: Boolean,
    val manageUrl: String
) {
    /**
     * Any other status, including different letter case, yields false.
     */
    val active: Boolean get() = status in setOf("active", "grace_period", "canceled_pending")
}
