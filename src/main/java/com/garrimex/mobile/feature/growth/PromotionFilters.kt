/*
 * Holds a promotion list request's scope, query, optional status, sort and page, serializable
 * through kotlinx.serialization; requireSupported checks these values against the companion's
 * allowed sets.
 */
package com.garrimex.mobile.feature.growth

import kotlinx.serialization.Serializable

@Serializable
data class PromotionFilters(
    val scope: String = "accessible",
    val query: String = "",
    val status: String? = null,
    val sort: String = DEFAULT_SORT,
    val page: Int = 1,
) {
    /**
     * Returns this same instance for chaining; the first failed check throws
     * IllegalArgumentException, and query is never checked.
     */
    fun requireSupported() = apply {
        require(scope in SUPPORTED_SCOPES) { "Unsupported promotion scope" }
        // A null status skips this check.
        if (status != null) require(status in SUPPORTED_STATUSES) { "Unsupported promotion status" }
        require(sort in SUPPORTED_SORTS) { "Unsupported promotion sort" }
        require(page > 0) { "Promotion page must be positive" }
    }

    companion object {
        val SUPPORTED_SCOPES = setOf("owned", "owner_links", "accessible")
        val SUPPORTED_STATUSES = setOf("active", "paused")
        val SUPPORTED_SORTS = setOf("created_at_desc_id_desc", "updated_at_desc_id_desc", "updated_at_asc_id_asc")
        const val DEFAULT_SORT = "created_at_desc_id_desc"
    }
}
