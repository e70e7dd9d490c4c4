/*
 * Zero-argument action whose invoke delegates to the component's retryLibrary.
 */
package com.garrimex.mobile.feature.growth

private class NativePromotionRetryLibraryAction(
    model: PromotionComponent,
) : Function0<Unit> by model::retryLibrary
