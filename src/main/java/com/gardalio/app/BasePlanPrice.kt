package com.gardalio.app

import com.android.billingclient.api.ProductDetails

/** The base-plan price string (offer with offerId == null, else the first offer), or "". */
fun ProductDetails.basePlanPrice(): String {
    val offer = subscriptionOfferDetails.orEmpty().firstOrNull { it.offerId == null }
        ?: subscriptionOfferDetails.orEmpty().firstOrNull() ?: return ""
    // Intro or trial phases come first, so the last phase holds the recurring price.
    return offer.pricingPhases.pricingPhaseList.lastOrNull()?.formattedPrice.orEmpty()
}
