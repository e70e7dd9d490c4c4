/*
 * Holds a request id, with no serialization annotations, unlike ApiMetaDto.
 */
package com.garrimex.mobile.core.model

data class ApiMetadata(
    val requestId: String
)
