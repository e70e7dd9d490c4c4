package com.garrimex.mobile.core.network

import kotlinx.serialization.Serializable

/**
 * Server acknowledgement that carries no payload beyond the acknowledged flag.
 */
@Serializable
internal data class RecoveryAcknowledgement(
    val acknowledged: Boolean,
)
