/*
 * Serializable twin of Money; kotlinx.serialization uses each property name as its key.
 */
package com.garrimex.mobile.core.model

import kotlinx.serialization.Serializable

@Serializable
data class MoneyDto(
    val currency: String,
    val amount: String,
)
