/*
 * Holds one immutable snapshot of the account area's screen state, covering security navigation,
 * paged session history, Google settings, password input, support content and legal documents,
 * each paired with its own loading and failure flags.
 */
package com.garrimex.mobile.feature.account

/**
 * Every field has a default, so the empty constructor gives the starting state: Hub page, no
 * sessions, page 0, and nothing loading, loaded or failed.
 */
data class AccountCenterState(
    val securityPage: SecurityPage = SecurityPage.Hub,
    val sessionDetail: SessionRecord? = null,
    val loadingSession: Boolean = false,
    val sessionFailed: Boolean = false,
    val google: GoogleSettings? = null,
    val sessions: List<SessionRecord> = emptyList(),
    val historyPage: Int = 0,
    val hasMoreSessions: Boolean = false,
    val passwordChangedAt: String? = null,
    val securityLoaded: Boolean = false,
    val loadingSecurity: Boolean = false,
    val busy: Boolean = false,
    val appendingSessions: Boolean = false,
    val password: String = "",
    val failed: Boolean = false,
    val signedOut: Boolean = false,
    val support: SupportContent? = null,
    val loadingSupport: Boolean = false,
    val supportFailed: Boolean = false,
    val expandedQuestion: String? = null,
    val legalHubOpen: Boolean = false,
    val legalKind: LegalKind? = null,
    val legal: LegalDocument? = null,
    val legalLoading: Boolean = false,
    val legalFailed: Boolean = false,
)
