/*
 * Fetches a promotion report by passing id, key and token, in that order, to the growth operations
 * and returning the report as received.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.feature.growth.GrowthSupportOperations
import com.garrimex.mobile.feature.growth.PromotionReport

internal class RootComponentPromotionReportFetch(
    private val receiver: GrowthSupportOperations,
) {
    suspend operator fun invoke(
        id: String,
        key: String,
        token: String,
    ): PromotionReport = receiver.promotionReport(id, key, token)
}
