/*
 * Value holder pairing a grant and a statement with a download URL; only downloadName is optional.
 */
package com.garrimex.mobile.feature.finance

data class StatementLaunch(
    val grantId: String,
    val statementId: String,
    val consumedAt: String,
    val downloadUrl: String,
    val downloadName: String = "",
)
