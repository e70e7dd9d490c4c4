/*
 * Takes an id, patch and key but always throws IllegalStateException, so every style edit made
 * through it fails.
 */
package com.garrimex.mobile.feature.growth

private suspend fun unavailableStyleEdit(
    id: String,
    patch: PromotionStylePatch,
    key: String,
): PromotionStyleResult = error("Style editing is unavailable")
