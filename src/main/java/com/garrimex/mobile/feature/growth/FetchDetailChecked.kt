/*
 * Fetches a detail and throws IllegalArgumentException if the returned id differs from the
 * requested id.
 */
package com.garrimex.mobile.feature.growth

internal suspend fun PromotionComponent.fetchDetailChecked(id: String): PromotionDetail {
    val detail = fetchDetail(id)
    require(detail.id == id)
    return detail
}
