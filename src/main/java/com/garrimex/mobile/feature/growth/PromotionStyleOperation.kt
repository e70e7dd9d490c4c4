/*
 * Pairs a promotion style patch with a string key as one operation.
 */
package com.garrimex.mobile.feature.growth

data class PromotionStyleOperation(val patch: PromotionStylePatch, val key: String)
