package com.garrimex.mobile.feature.growth

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

/**
 * A colour as the custom-colour picker edits it: hue in degrees (0..360), saturation and value in
 * 0..1.
 */
data class PromotionHsv(val hue: Float, val saturation: Float, val value: Float) {
    /** The colour as #RRGGBB, the form the style editor accepts. */
    fun toHex(): String =
        "#%06X".format(Color.hsv(hue.coerceIn(0f, 360f), saturation.coerceIn(0f, 1f), value.coerceIn(0f, 1f)).toArgb() and 0xFFFFFF)
}

/**
 * Keeps the picked colour for the picker and hands its hex to the detail's style editor draft.
 */
internal fun promotionColorPickerChange(
    model: PromotionComponent,
    detail: PromotionDetail,
    hsvState: MutableState<PromotionHsv>,
    hsv: PromotionHsv,
) {
    hsvState.value = hsv
    model.editCustomColor(detail.id, hsv.toHex())
}
