/*
 * Wraps any serializable response payload together with its accompanying metadata object.
 */
package com.garrimex.mobile.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ApiEnvelope<T>(
    val data: T,
    val meta: ApiMetaDto,
)
