/*
 * Loads a single library page, forwarding the given filters unchanged to fetchLibrary.
 */
package com.garrimex.mobile.feature.growth

internal suspend fun PromotionComponent.fetchPageLibrary(filters: PromotionFilters): PromotionLibrary = fetchLibrary(filters)
