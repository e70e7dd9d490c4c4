/*
 * Saves a style patch for a promotion by passing id, patch and token to the growth operations'
 * update call. Any exception from that call propagates to the caller.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.feature.growth.GrowthSupportOperations
import com.garrimex.mobile.feature.growth.PromotionStylePatch
import com.garrimex.mobile.feature.growth.PromotionStyleResult

internal class RootComponentPromotionStyleSave(
    private val receiver: GrowthSupportOperations,
) {
    suspend operator fun invoke(
        id: String,
        patch: PromotionStylePatch,
        token: String,
    ): PromotionStyleResult = receiver.updatePromotionStyle(id, patch, token)
}
