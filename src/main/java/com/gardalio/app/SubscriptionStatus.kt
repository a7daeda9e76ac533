/*
 * Groups a tier and account id with the account's store subscriptions.
 */
package com.gardalio.app

internal data class SubscriptionStatus(
    val tier: String,
    val subscriptions: List<StoreSubscription>,
    val googleAccountId: String
) {
    /**
     * The first active entry in list order wins; null when none is active.
     */
    val current: StoreSubscription? get() = subscriptions.firstOrNull { it.active }
}
