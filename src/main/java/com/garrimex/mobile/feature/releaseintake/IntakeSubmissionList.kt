/*
 * Holds paging state for intake submissions: items, load flags, next-page cursor and error.
 */
package com.garrimex.mobile.feature.releaseintake

import com.garrimex.mobile.core.network.AppError

data class IntakeSubmissionList(
    val items: List<IntakeSubmission> = emptyList(),
    val loaded: Boolean = false,
    val loading: Boolean = false,
    val loadingMore: Boolean = false,
    val hasNextPage: Boolean = false,
    val nextCursor: String? = null,
    val error: AppError? = null,
    val failedLoadingMore: Boolean = false,
) {
    /**
     * False only once a finished, error-free load leaves no items; in every other state it is
     * true.
     */
    val suppressFirstRelease: Boolean
        get() = !loaded || loading || error != null || items.isNotEmpty()
}
