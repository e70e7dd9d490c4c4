/*
 * Zero-argument action whose invoke delegates to the component's loadMore.
 */
package com.garrimex.mobile.feature.growth

private class NativePromotionLoadMoreAction(
    model: PromotionComponent,
) : Function0<Unit> by model::loadMore
