/*
 * Pairs a payload with its metadata; out lets ApiResult<Sub> serve as ApiResult<Super>.
 */
package com.garrimex.mobile.core.model

data class ApiResult<out T>(
    val data: T,
    val meta: ApiMetadata
)
