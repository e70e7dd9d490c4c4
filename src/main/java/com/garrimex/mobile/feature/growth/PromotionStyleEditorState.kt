/*
 * Editor UI state for a promotion style; any pending operation marks the editor as blocked.
 */
package com.garrimex.mobile.feature.growth

data class PromotionStyleEditorState(
    val pickerOpen: Boolean = false,
    val draftHex: String = "",
    val operation: PromotionStyleOperation? = null,
    val saving: Boolean = false,
    val error: String? = null,
) {
    val blocked get() = operation != null
}
