/*
 * Click handler that hands the promotion item's id to the open callback.
 */
package com.garrimex.mobile.feature.growth

private class NativePromotionArtworkClickAction(
    private val open: (String) -> Unit,
    private val item: PromotionSummary,
) : () -> Unit {
    override fun invoke() = open(item.id)
}
