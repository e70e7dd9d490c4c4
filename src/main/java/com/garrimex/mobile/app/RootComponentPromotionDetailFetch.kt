/*
 * Fetches one promotion detail by key by passing the call to the injected growth operations and
 * returning its result unchanged.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.feature.growth.GrowthSupportOperations
import com.garrimex.mobile.feature.growth.PromotionDetail

internal class RootComponentPromotionDetailFetch(
    private val receiver: GrowthSupportOperations,
) {
    suspend operator fun invoke(key: String): PromotionDetail =
        receiver.promotionDetail(key)
}
