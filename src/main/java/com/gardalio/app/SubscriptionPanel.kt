/*
 * Draws the subscription card entirely from a SubscriptionController's fields. An effect first
 * passes the language to the controller and asks it to load. The card then reads the tier, current
 * product, plans, store prices, the buy and store flags, busy and message. Buy and restore clicks
 * go back to the controller. The store-unavailable text is a separate localised function, so other
 * code can use the same wording.
 */
package com.gardalio.app

import android.app.Activity
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Picks the sentence for the language through tx, with one variant per supported language.
 */
internal fun storeUnavailableText(language: String): String =
    tx(language, "Google Play ist hier nicht verfügbar – Abos können auf diesem Gerät nicht gekauft werden.", "Google Play is not available here – subscriptions cannot be bought on this device.", "Το Google Play δεν είναι διαθέσιμο – δεν γίνεται αγορά συνδρομής σε αυτή τη συσκευή.", "Google Play недоступен – подписку нельзя купить на этом устройстве.", "Google Play 不可用，无法在此设备购买订阅。")

/** Plans, the member's tier and the store's answers; buying only where the store can sell. */
@Composable
internal fun SubscriptionPanel(subscriptions: SubscriptionController, language: String) {
    // null when the context is not an Activity; buy receives it unchanged either way.
    val activity = LocalContext.current as? Activity
    // Keyed on the language: the controller gets the new language before ensureLoaded runs, and a
    // language change runs both again.
    LaunchedEffect(language) {
        subscriptions.language = language
        subscriptions.ensureLoaded()
    }
    GlassCard {
        Text(tx(language, "Abo", "Subscription", "Συνδρομή", "Подписка", "订阅"), fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        // Shows "free" while no status has arrived yet.
        Text("${tx(language, "Dein Stand", "Your tier", "Το επίπεδό σου", "Ваш уровень", "你的等级")}: ${subscriptions.status?.tier ?: "free"}", color = OmazingTheme.colors.textMuted)
        subscriptions.status?.current?.let { current ->
            Text("${current.productId} · ${tx(language, "bis", "until", "έως", "до", "至")} ${current.expiresAt}", color = OmazingTheme.colors.textMuted, fontSize = 12.sp)
        }
        // Sorts a fresh copy on each composition; the controller's plan list itself keeps its
        // order.
        subscriptions.plans.sortedWith(BillingPlanRankComparator()).forEach { plan ->
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Column(Modifier.weight(1f)) {
                    Text(plan.label, fontWeight = FontWeight.Medium)
                    // The store's own price text wins; otherwise cents are formatted, e.g. 499
                    // with EUR gives "4.99 EUR" and 5 gives "0.05 EUR".
                    Text(subscriptions.prices[plan.googleProductId] ?: "%d.%02d %s".format(plan.amountCents / 100, plan.amountCents % 100, plan.currency), color = OmazingTheme.colors.textMuted, fontSize = 12.sp)
                }
                // Only plans sold through Google Play have a buy button.
                if (plan.googleAvailable) {
                    // One canBuy flag enables or disables every plan's button at once.
                    Button(
                        onClick = { subscriptions.buy(activity, plan) },
                        enabled = subscriptions.canBuy,
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = OmazingTheme.colors.accent, contentColor = OmazingTheme.colors.onAccent),
                    ) { Text(tx(language, "Abonnieren", "Subscribe", "Εγγραφή", "Оформить", "订阅")) }
                }
            }
        }
        // Only once the store was asked: before that, "not available" would be a guess.
        if (subscriptions.storeChecked && !subscriptions.storeReady) {
            // Drawn in the faint colour beneath the plans.
            Text(storeUnavailableText(language), color = OmazingTheme.colors.textFaint, fontSize = 12.sp)
        }
        // Restore depends only on busy, not on the store flags, so it stays clickable even after
        // the store reported unavailable.
        OutlinedButton(
            onClick = { subscriptions.restore() },
            enabled = !subscriptions.busy,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            border = BorderStroke(1.dp, OmazingTheme.colors.line),
        ) { Text(tx(language, "Käufe wiederherstellen", "Restore purchases", "Επαναφορά αγορών", "Восстановить покупки", "恢复购买")) }
        // Any non-blank controller message is shown in the accent colour at the bottom of the
        // card.
        if (subscriptions.message.isNotBlank()) Text(subscriptions.message, color = OmazingTheme.colors.accent, fontSize = 12.sp)
    }
}
