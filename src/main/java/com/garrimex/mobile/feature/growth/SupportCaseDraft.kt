/*
 * Collects a support case while it is written; every field starts empty so a draft can begin
 * blank.
 */
package com.garrimex.mobile.feature.growth

data class SupportCaseDraft(
    val category: String = "",
    val subject: String = "",
    val body: String = "",
    val uploadIntentId: String? = null,
) {
    init {
        // A blank category is allowed while drafting; any other value must be listed in
        // SUPPORT_CATEGORIES.
        require(category.isBlank() || category in SUPPORT_CATEGORIES) { "Unknown support category" }
    }
}
