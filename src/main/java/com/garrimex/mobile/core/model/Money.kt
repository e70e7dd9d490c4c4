/*
 * Pairs a currency with an amount, both kept as unparsed strings.
 */
package com.garrimex.mobile.core.model

data class Money(
    val currency: String,
    val amount: String,
)
