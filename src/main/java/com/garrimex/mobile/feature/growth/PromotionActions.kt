/*
 * Maps promotion summaries and details to ordered lists of user actions.
 */
package com.garrimex.mobile.feature.growth

internal fun PromotionSummary.actions(): List<PromotionAction> = listOf(
    PromotionAction.Share(shareUrl, title),
    PromotionAction.OpenDetail(id),
)

internal fun PromotionDetail.actions(): List<PromotionAction> = buildList {
    add(PromotionAction.Copy(shareUrl))
    add(PromotionAction.Share(shareUrl, title))
    // Analytics is offered only when the detail says it is available.
    if (analyticsAvailable) add(PromotionAction.OpenAnalytics(id))
    // One OpenLive per destination, in list order, so an empty list adds none.
    destinations.forEach { add(PromotionAction.OpenLive(it.url)) }
}
