package com.gardalio.app

import android.app.Activity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds the state of the in-app subscription UI in Compose state, so composables can render
 * the values directly, and runs the purchase and confirmation flow against Google Play.
 *
 * While the store is not ready, [canBuy] stays false and [buy] only reports a message.
 */
internal class SubscriptionController(
    private val playBilling: PlayBilling,
    private val api: () -> ApiClient,
    private val scope: CoroutineScope,
    /**
     * Invoked after each sync run of purchase tokens with the server, so the caller can
     * refresh the member's tier.
     */
    private val onTierChanged: suspend () -> Unit,
) {
    var plans by mutableStateOf<List<BillingPlan>>(emptyList())
    var status by mutableStateOf<SubscriptionStatus?>(null)
    var storeReady by mutableStateOf(false)
    var prices by mutableStateOf<Map<String, String>>(emptyMap())
    var busy by mutableStateOf(false)
    var message by mutableStateOf("")
    var loaded by mutableStateOf(false)
    /** True once the store product lookup has completed. */
    var storeChecked by mutableStateOf(false)

    /** Field (not ctor param): composables update it on language change. */
    var language: String = "de"

    /**
     * Keyed by googleProductId. buy looks a plan up here and reports the store as unavailable when
     * it is missing.
     */
    private var details: Map<String, ProductDetails> = emptyMap()
    private var started = false

    /** Loads plans + store details and checks for unacknowledged purchases. Only the first
     *  call starts the work (`started` guard); later calls are no-ops. */
    fun ensureLoaded() {
        if (started) return
        started = true
        load()
    }

    fun load() {
        scope.launch {
            busy = true
            try {
                plans = api().billingPlans()
                status = api().billingSubscription()
                // A successful load clears any earlier error message.
                message = ""
            } catch (e: Exception) {
                message = "${tx(language, "Abo-Stand konnte nicht geladen werden",
                    "Subscription status could not be loaded",
                    "Η κατάσταση συνδρομής δεν φορτώθηκε",
                    "Не удалось загрузить статус подписки",
                    "无法加载订阅状态")}: ${apiErrorText(language, e)}"
            }

            // If the plans request failed, plans stays at its last value (empty on the first run),
            // so the store lookup is skipped and storeReady stays false.
            if (plans.isNotEmpty()) {
                details = playBilling.subscriptionDetails(plans.map { it.googleProductId })
                // Prices are keyed by product id. Products with a blank base-plan price get no
                // entry.
                prices = details.mapValues { it.value.basePlanPrice() }.filterValues { it.isNotBlank() }
                storeReady = details.isNotEmpty()
                storeChecked = true
            }

            // There is no finally here, so each early exit must set loaded and clear busy itself,
            // or the UI stays busy.
            if (!storeReady) { loaded = true; busy = false; return@launch }
            val owned = playBilling.ownedSubscriptions()
            // A null list means the store couldn't be queried. An empty list means nothing is
            // owned.
            if (owned == null) { loaded = true; busy = false; return@launch }

            // Purchased but not yet acknowledged subscriptions are synced with the server one by one.
            for (p in owned.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED && !it.isAcknowledged }) {
                // Each token's error is swallowed so one failing token doesn't stop the rest.
                // status keeps the last successful response.
                @Suppress("TooGenericExceptionCaught")
                try { status = api().syncGooglePurchase(p.purchaseToken) } catch (_: Throwable) {}
            }

            loaded = true
            busy = false
        }
    }

    /**
     * Whether the purchase CTA should be enabled: requires the store to be ready, no running
     * operation, a Google account id on the status, and no current plan.
     */
    val canBuy: Boolean
        get() = storeReady && !busy && status?.googleAccountId.isNullOrBlank().not() && status?.current == null

    /** Starts the live Play purchase flow — caller resolves [activity] from its own Context. */
    fun buy(activity: Activity?, plan: BillingPlan) {
        val detail = details[plan.googleProductId]
        if (activity == null || detail == null || !storeReady) {
            message = storeUnavailableText(language)
            return
        }
        // This return is silent, e.g. while busy or when a plan is already current, because the
        // CTA is already disabled.
        if (!canBuy || !plan.googleAvailable) return

        val result = playBilling.launchSubscription(
            activity,
            detail,
            obfuscatedAccountId = status?.googleAccountId ?: "",
        )
        // A null result also counts as a failed launch.
        if (result?.responseCode != BillingResponseCode.OK) {
            val base = tx(language,
                "Der Kauf konnte nicht gestartet werden.",
                "The purchase could not be started.",
                "Η αγορά δεν ξεκίνησε.",
                "Не удалось начать покупку.",
                "无法开始购买。")
            // Google's debug message is appended when present.
            val detailS = result?.debugMessage?.takeIf { it.isNotBlank() }?.let { " ($it)" } ?: ""
            message = base + detailS
        }
    }

    /** Re-queries owned subscriptions and syncs their tokens with the server. */
    fun restore() {
        scope.launch {
            busy = true
            val owned = playBilling.ownedSubscriptions()
            message = if (owned == null) {
                storeUnavailableText(language)
            } else if (owned.isEmpty()) {
                tx(language,
                    "Mit diesem Google-Konto gibt es kein Abo.",
                    "There is no subscription on this Google account.",
                    "Δεν υπάρχει συνδρομή σε αυτόν τον λογαριασμό Google.",
                    "В этом аккаунте Google нет подписки.",
                    "此 Google 账号没有订阅。")
            } else {
                // The message becomes the text syncAll returns.
                syncAll(owned.map { it.purchaseToken })
            }
            busy = false
        }
    }

    /** Wired into [PlayBilling.onPurchasesUpdated]. */
    private suspend fun handlePurchaseResult(code: Int, purchases: List<Purchase>) {
        message = when (code) {
            BillingResponseCode.OK -> {
                // Only PURCHASED tokens are synced. The pending message shows only when nothing in
                // the batch is purchased.
                val verified = purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
                val pending = purchases.any { it.purchaseState == Purchase.PurchaseState.PENDING }
                if (verified.isNotEmpty()) {
                    syncAll(verified.map { it.purchaseToken })
                } else if (pending) {
                    tx(language,
                        "Zahlung ausstehend. Das Abo wird aktiv, sobald Google die Zahlung bestätigt.",
                        "Payment pending. The subscription becomes active once Google confirms the payment.",
                        "Η πληρωμή εκκρεμεί.",
                        "Платеж ожидается.",
                        "付款处理中。")
                } else {
                    ""
                }
            }
            BillingResponseCode.USER_CANCELED -> tx(language,
                "Kauf abgebrochen.",
                "Purchase cancelled.",
                "Η αγορά ακυρώθηκε.",
                "Покупка отменена.",
                "购买已取消。")
            BillingResponseCode.ITEM_ALREADY_OWNED -> {
                // A null lookup becomes an empty list, so no token is sent but syncAll still runs.
                val owned = playBilling.ownedSubscriptions() ?: emptyList()
                syncAll(owned.map { it.purchaseToken })
            }
            else -> tx(language,
                "Kauf fehlgeschlagen (Code $code).",
                "Purchase failed (code $code).",
                "Η αγορά απέτυχε (κωδ. $code).",
                "Покупка не удалась (код $code).",
                "购买失败（代码 $code）。")
        }
    }

    /** Syncs each token with the server and returns the message to show. */
    private suspend fun syncAll(tokens: List<String>): String {
        // busy is set here as well because the purchase callback reaches syncAll without going
        // through load or restore.
        busy = true
        // Only the last exception is kept. One failing token makes the whole message a failure,
        // even if other tokens synced.
        var failure: Exception? = null
        for (token in tokens) {
            try {
                status = api().syncGooglePurchase(token)
            } catch (e: Exception) {
                failure = e
            }
        }
        // Lets the caller refresh the member's tier; a failure there doesn't change the result.
        runCatching { onTierChanged() }
        busy = false
        if (failure != null) {
            val base = tx(language,
                "Abo konnte nicht bestätigt werden",
                "Subscription could not be confirmed",
                "Η συνδρομή δεν επιβεβαιώθηκε",
                "Подписка не подтверждена",
                "订阅无法确认")
            return base + ": " + apiErrorText(language, failure)
        }
        return tx(language,
            "Abo bestätigt.",
            "Subscription confirmed.",
            "Η συνδρομή επιβεβαιώθηκε.",
            "Подписка подтверждена.",
            "订阅已确认。")
    }

    /**
     * Detaches the purchase callback, as long as it is still this controller's listener.
     */
    fun dispose() {
        // The identity check means disposing an older controller leaves a newer controller's
        // listener in place.
        if (playBilling.onPurchasesUpdated === purchaseListener) {
            playBilling.onPurchasesUpdated = { _, _ -> }
        }
    }

    // Stored so [dispose] can tell whether another controller has since
    // re-pointed `PlayBilling.onPurchasesUpdated` at a different listener.
    private val purchaseListener: (result: BillingResult, purchases: List<Purchase>) -> Unit = { result, purchases ->
        scope.launch { handlePurchaseResult(result.responseCode, purchases) }
    }

    /**
     * This block must stay below the purchaseListener declaration: Kotlin runs property
     * initializers and init blocks in source order, so placed earlier it would assign a listener
     * that is still null.
     */
    init {
        playBilling.onPurchasesUpdated = purchaseListener
    }
}
