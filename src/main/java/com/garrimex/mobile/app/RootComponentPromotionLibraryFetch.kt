/*
 * Loads a promotion library for the given filters by delegating to the growth operations. As a
 * suspend operator, it is called like a function from a coroutine.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.feature.growth.GrowthSupportOperations
import com.garrimex.mobile.feature.growth.PromotionFilters
import com.garrimex.mobile.feature.growth.PromotionLibrary

internal class RootComponentPromotionLibraryFetch(
    private val receiver: GrowthSupportOperations,
) {
    suspend operator fun invoke(filters: PromotionFilters): PromotionLibrary =
        receiver.promotion(filters)
}
