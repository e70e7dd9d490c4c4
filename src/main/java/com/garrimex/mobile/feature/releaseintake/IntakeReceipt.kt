/*
 * Defines a serializable receipt record, with SerialName mapping its snake_case JSON keys onto the
 * properties.
 */
package com.garrimex.mobile.feature.releaseintake

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails if any of the first four fields is missing, while the review note, review time
 * and payment default to null.
 */
@Serializable
data class IntakeReceipt(
    @SerialName("public_id") val publicId: String,
    @SerialName("reference_code") val referenceCode: String,
    val status: String,
    @SerialName("submitted_at") val submittedAt: String,
    @SerialName("review_note") val reviewNote: String? = null,
    @SerialName("reviewed_at") val reviewedAt: String? = null,
    val payment: IntakeReceiptPayment? = null,
)
