/*
 * Orders BillingPlan values by ascending rank using compareValues, so lower ranks sort first.
 */
package com.gardalio.app

import kotlin.comparisons.compareValues

class BillingPlanRankComparator : Comparator<BillingPlan> {
    override fun compare(first: BillingPlan, second: BillingPlan): Int = compareValues(first.rank, second.rank)
}
