/*
 * Builds the GrowthAction values shown on growth screens. Each action pairs a fixed label with a
 * target taken from the item: an id, a share URL, a platform, an upload id or a source URL.
 */
package com.garrimex.mobile.feature.growth

internal object GrowthScreenActions {
    fun promotion(item: PromotionSummary): GrowthAction = GrowthAction("Open details", item.id)
    fun analytics(item: PromotionDetail): GrowthAction = GrowthAction("View analytics", item.id)
    fun detailShare(item: PromotionDetail): GrowthAction = GrowthAction("Share promotion", item.shareUrl)
    fun thread(item: ChatThread): GrowthAction = GrowthAction("Open conversation", item.id)
    fun platform(item: ConnectedPlatformHealth): GrowthAction =
        GrowthAction(if (item.health == PlatformHealth.Attention) "Repair connection" else "View platform", item.platformId)
    fun rate(item: PlatformRate): GrowthAction = GrowthAction("View rate details", item.platform)
    /**
     * requireNotNull throws when sourceUrl is null, so callers must only request this for rates
     * that have a source.
     */
    fun rateSource(item: PlatformRate): GrowthAction = GrowthAction("Open reviewed source", requireNotNull(item.sourceUrl))
    fun libraryShare(item: PromotionSummary): GrowthAction = GrowthAction("Copy link", item.shareUrl)
    fun reattachUpload(uploadId: String): GrowthAction = GrowthAction("Reattach upload", uploadId)
    /**
     * Both branches give the label "Retry", so every state gets the same label. The target is
     * always the constant "recovery", not an item id.
     */
    fun recovery(state: GrowthContentState<*>): GrowthAction = GrowthAction(
        if (state is GrowthContentState.Unauthorized) "Retry" else "Retry",
        "recovery",
    )
}
