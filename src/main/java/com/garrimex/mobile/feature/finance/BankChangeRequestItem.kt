/*
 * Models one bank change request with its masked account, submission time and optional review
 * details.
 */
package com.garrimex.mobile.feature.finance

/**
 * canCancel defaults to true only when status is exactly "submitted", unless the caller passes a
 * value.
 */
data class BankChangeRequestItem(
    val id: String,
    val requestKind: String,
    val status: String,
    val bankName: String,
    val maskedAccount: String,
    val submittedAt: String,
    val holderName: String = "",
    val branch: String? = null,
    val reviewedAt: String? = null,
    val canCancel: Boolean = status == "submitted",
)
