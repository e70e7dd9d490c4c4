/*
 * Lists the screens GrowthRouteSnapshot stores, one value per GrowthRoute case.
 */
package com.garrimex.mobile.feature.growth

enum class GrowthScreen {
    PromotionServices,
    PromotionLibrary,
    PromotionDetail,
    PromotionAnalytics,
    ChatInbox,
    ChatDetail,
    ConnectedPlatforms,
    PlatformRates,
    SupportHub,
    Support,
}
