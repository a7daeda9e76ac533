/*
 * Holds one billing record's fields, with the amount in integer cents, and formats that amount
 * with its currency for display.
 */
package com.gardalio.app

internal data class BillingReceipt(
    val id: String,
    val provider: String,
    val tier: String,
    val amountCents: Int,
    val currency: String,
    val status: String,
    val checkoutUrl: String,
    val receiptUrl: String,
    val createdAt: String,
    val paidAt: String,
) {
    /**
     * The remainder is zero-padded to two digits, so 1205 cents in EUR gives "12.05 EUR".
     */
    val amountLabel: String
        get() = "${amountCents / 100}.${(amountCents % 100).toString().padStart(2, '0')} $currency"
}
