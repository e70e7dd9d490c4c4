/*
 * Plain value holder for one statement entry, with its amount stored as a Long.
 */
package com.garrimex.mobile.feature.finance

data class StatementItem(
    val id: String,
    val period: String,
    val publishedAt: String,
    val amountMmk: Long,
    val downloadGrantAvailable: Boolean,
)
