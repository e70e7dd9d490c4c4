package com.garrimex.mobile.feature.finance

/** A download grant issued for a statement. */
data class StatementGrant(
    val id: String,
    val statementId: String,
    val purpose: String,
    val expiresAt: String,
    val consumedAt: String?,
)
