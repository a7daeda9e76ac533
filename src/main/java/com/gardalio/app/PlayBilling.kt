package com.gardalio.app

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Play Billing wrapper for subscriptions:
 *  - lazy connection (a failed start is retried on the next call);
 *  - product-detail query for subscription products;
 *  - active-subscription query;
 *  - launch a purchase flow for the chosen base plan.
 *
 * Purchase updates are delivered through [onPurchasesUpdated].
 */
class PlayBilling(
    context: Context,
) {
    /**
     * The builder's listener reads this property on every callback, so a handler assigned after
     * construction still takes effect; volatile makes a handler set on one thread visible to
     * callback threads.
     */
    @Volatile
    var onPurchasesUpdated: (BillingResult, List<Purchase>) -> Unit = { _, _ -> }

    /**
     * Null when the client cannot be built; every method then returns false, empty or null instead
     * of throwing.
     */
    private val client: BillingClient? = runCatching {
        BillingClient.newBuilder(context.applicationContext)
            .setListener { result, purchases -> onPurchasesUpdated(result, purchases.orEmpty()) }
            .enablePendingPurchases(
                PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
            )
            .build()
    }.getOrNull()

    /** True once the service connection is ready. No-ops gracefully if Play Billing is unavailable. */
    suspend fun connect(): Boolean {
        val client = client ?: return false
        if (client.isReady) return true
        // After 10 seconds without a callback this returns false, though the pending connection
        // may still finish and make later calls ready.
        return withTimeoutOrNull(10_000) {
            suspendCancellableCoroutine<Boolean> { cont ->
                runCatching {
                    client.startConnection(object : BillingClientStateListener {
                        override fun onBillingSetupFinished(result: BillingResult) {
                            // Both callbacks can fire for one attempt, and the timeout can cancel
                            // first, so resume only while still active to avoid resuming twice.
                            if (cont.isActive) cont.resume(result.responseCode == BillingClient.BillingResponseCode.OK)
                        }

                        override fun onBillingServiceDisconnected() {
                            if (cont.isActive) cont.resume(false)
                        }
                    })
                }.onFailure { if (cont.isActive) cont.resume(false) }
            }
        } ?: false
    }

    /** Query subscription product details for the given product ids, keyed by product id. */
    suspend fun subscriptionDetails(productIds: List<String>): Map<String, ProductDetails> {
        val client = client ?: return emptyMap()
        // Blank ids are dropped and duplicates merged; with nothing left, no query is sent.
        val ids = productIds.filter { it.isNotBlank() }.distinct()
        if (ids.isEmpty() || !connect()) return emptyMap()
        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(
                ids.map {
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(it)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()
                }
            )
            .build()
        val details = runCatching { client.queryProductDetails(params) }.getOrNull() ?: return emptyMap()
        // A failed query also yields an empty map, so callers cannot tell failure apart from
        // unknown products.
        if (details.billingResult.responseCode != BillingClient.BillingResponseCode.OK) return emptyMap()
        return details.productDetailsList.orEmpty().associateBy { it.productId }
    }

    /** Active (owned) subscription purchases, or null if the query failed. */
    suspend fun ownedSubscriptions(): List<Purchase>? {
        val client = client ?: return null
        if (!connect()) return null
        val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
        val result = runCatching { client.queryPurchasesAsync(params) }.getOrNull() ?: return null
        // Null means the query failed; an empty list means it succeeded with no subscriptions.
        return if (result.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            result.purchasesList
        } else {
            null
        }
    }

    /**
     * Launch the buy flow for [details] against its base-plan offer (offerId == null), else its first
     * offer. The resulting purchase arrives via [onPurchasesUpdated]. Returns the launch result (null if
     * Play Billing is unavailable, the product has no offer, or the launch failed).
     */
    fun launchSubscription(activity: Activity, details: ProductDetails, obfuscatedAccountId: String): BillingResult? {
        val client = client ?: return null
        // An offer with a null offerId is the base plan itself; other offers are promotional.
        val offer = details.subscriptionOfferDetails.orEmpty()
            .firstOrNull { it.offerId == null } ?: details.subscriptionOfferDetails.orEmpty().firstOrNull() ?: return null
        val productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(details)
            .setOfferToken(offer.offerToken)
            .build()
        val flowBuilder = BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(productParams))
        // A blank id is left unset rather than sent as an empty value.
        if (obfuscatedAccountId.isNotBlank()) flowBuilder.setObfuscatedAccountId(obfuscatedAccountId)
        val params = flowBuilder.build()
        return runCatching { client.launchBillingFlow(activity, params) }.getOrNull()
    }

    fun end() {
        runCatching { client?.endConnection() }
    }
}
