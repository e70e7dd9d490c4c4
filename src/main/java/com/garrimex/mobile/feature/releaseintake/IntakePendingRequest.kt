/*
 * Serializable value tying a submission id and idempotency key to a string payload and Long
 * revision.
 */
package com.garrimex.mobile.feature.releaseintake

import kotlinx.serialization.Serializable

@Serializable
data class IntakePendingRequest(
    val clientSubmissionId: String,
    val idempotencyKey: String,
    val payload: String,
    val revision: Long,
)
