/*
 * Saves a style patch with the operation's key and throws IllegalArgumentException if the result
 * carries another id.
 */
package com.garrimex.mobile.feature.growth

private suspend fun PromotionComponent.performStyleChecked(
    id: String,
    op: PromotionStyleOperation,
): PromotionStyleResult {
    val result = saveStyle(id, op.patch, op.key)
    require(result.id == id)
    return result
}
