/*
 * Serializable wrapper pairing a payload of any type with FinanceMetaDto.
 */
package com.garrimex.mobile.feature.finance

import kotlinx.serialization.Serializable

@Serializable
data class FinanceEnvelope<T>(
    val data: T,
    val meta: FinanceMetaDto,
)
