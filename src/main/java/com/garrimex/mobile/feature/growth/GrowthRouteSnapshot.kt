/*
 * Converts between GrowthRoute values and a serializable pair of a GrowthScreen and an optional
 * id, so the current route can be stored and rebuilt later. save maps each route to its matching
 * screen and copies the id from routes that carry one. Routes without an id get null. restore
 * reverses the mapping. For example, save(GrowthRoute.ChatDetail("t1")) yields (ChatDetail, "t1"),
 * and restore on that snapshot returns ChatDetail("t1").
 */
package com.garrimex.mobile.feature.growth

import kotlinx.serialization.Serializable

@Serializable
data class GrowthRouteSnapshot(
    val screen: GrowthScreen,
    val id: String?,
) {
    /**
     * PromotionDetail, PromotionAnalytics and ChatDetail need a non-null id. If a snapshot of one
     * of these screens has a null id, requireNotNull throws IllegalArgumentException instead of
     * building the route.
     */
    fun restore(): GrowthRoute = when (screen) {
        GrowthScreen.PromotionServices -> GrowthRoute.PromotionServices
        GrowthScreen.PromotionLibrary -> GrowthRoute.PromotionLibrary
        GrowthScreen.PromotionDetail -> GrowthRoute.PromotionDetail(requireNotNull(id))
        GrowthScreen.PromotionAnalytics -> GrowthRoute.PromotionAnalytics(requireNotNull(id))
        GrowthScreen.ChatInbox -> GrowthRoute.ChatInbox
        GrowthScreen.ChatDetail -> GrowthRoute.ChatDetail(requireNotNull(id))
        GrowthScreen.ConnectedPlatforms -> GrowthRoute.ConnectedPlatforms
        GrowthScreen.PlatformRates -> GrowthRoute.PlatformRates
        GrowthScreen.SupportHub -> GrowthRoute.SupportHub
        // Support is the only id-carrying screen that accepts a null id, so a null id passes
        // straight through.
        GrowthScreen.Support -> GrowthRoute.Support(id)
    }

    companion object {
        /**
         * Object routes match by equality and routes that carry an id match with is. Adding a
         * GrowthRoute subtype breaks this exhaustive when until it gets a branch here and in
         * restore.
         */
        fun save(route: GrowthRoute): GrowthRouteSnapshot = when (route) {
            GrowthRoute.PromotionServices -> GrowthRouteSnapshot(GrowthScreen.PromotionServices, null)
            GrowthRoute.PromotionLibrary -> GrowthRouteSnapshot(GrowthScreen.PromotionLibrary, null)
            is GrowthRoute.PromotionDetail -> GrowthRouteSnapshot(GrowthScreen.PromotionDetail, route.id)
            is GrowthRoute.PromotionAnalytics -> GrowthRouteSnapshot(GrowthScreen.PromotionAnalytics, route.id)
            GrowthRoute.ChatInbox -> GrowthRouteSnapshot(GrowthScreen.ChatInbox, null)
            is GrowthRoute.ChatDetail -> GrowthRouteSnapshot(GrowthScreen.ChatDetail, route.id)
            GrowthRoute.ConnectedPlatforms -> GrowthRouteSnapshot(GrowthScreen.ConnectedPlatforms, null)
            GrowthRoute.PlatformRates -> GrowthRouteSnapshot(GrowthScreen.PlatformRates, null)
            GrowthRoute.SupportHub -> GrowthRouteSnapshot(GrowthScreen.SupportHub, null)
            is GrowthRoute.Support -> GrowthRouteSnapshot(GrowthScreen.Support, route.id)
        }
    }
}
