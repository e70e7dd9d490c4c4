/*
 * Turns promotionColorPickerChange into a function object by binding the component, detail and HSV
 * state, so callers pass only the newly picked color.
 */
package com.garrimex.mobile.feature.growth

import androidx.compose.runtime.MutableState

internal class PromotionColorChangeHandler(
    private val model: PromotionComponent,
    private val detail: PromotionDetail,
    private val hsvState: MutableState<PromotionHsv>,
) : (PromotionHsv) -> Unit {
    override fun invoke(hsv: PromotionHsv) {
        promotionColorPickerChange(model, detail, hsvState, hsv)
    }
}
