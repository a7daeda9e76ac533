/*
 * Immutable price and store data for one billing plan, with amounts held in cents.
 */
package com.gardalio.app

data class BillingPlan(
    val tier: String,
    val label: String,
    val audience: String,
    val rank: Int,
    val amountCents: Int,
    val currency: String,
    val googleProductId: String,
    val googleAvailable: Boolean,
)
