package com.garrimex.mobile.feature.growth

/**
 * Process-wide growth repository, used by components built without their own operations (for
 * example PromotionComponent's default saveStyle). The app sets it once its graph is built.
 */
object ServiceLocator {
    lateinit var repository: GrowthSupportOperations
}
