/*
 * Models the terms screen as one of three states: loading, ready with the fetched terms and screen
 * flags, or a failed load carrying its problem and an optional request id.
 */
package com.garrimex.mobile.feature.terms

import com.garrimex.mobile.core.model.Terms

internal sealed interface TermsUiState {
    data object Loading : TermsUiState
    data class Ready(
        val terms: Terms,
        val agreed: Boolean = false,
        val legalExpanded: Boolean = false,
        val scrollIndex: Int = 0,
        val scrollOffset: Int = 0,
        val submitting: Boolean = false,
        val problem: TermsProblem? = null,
        val requestId: String? = null,
        val versionChangeNotice: String? = null,
        val versionRefreshRequired: Boolean = false,
        val refreshingVersion: Boolean = false,
        val cardStaggerConsumed: Boolean = false,
        val consentValidationVisible: Boolean = false,
        val consentFocusRequest: Long = 0L,
    ) : TermsUiState {
        /**
         * Accept is disabled while a submission is in flight or a version refresh is required; the
         * agreed flag is not part of this check.
         */
        val acceptEnabled: Boolean get() = !submitting && !versionRefreshRequired
    }
    data class LoadFailed(val problem: TermsProblem, val requestId: String? = null) : TermsUiState
}
