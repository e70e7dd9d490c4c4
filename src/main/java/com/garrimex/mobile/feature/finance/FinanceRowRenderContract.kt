/*
 * Holds the display text for one finance row; meta and chip default to null when not supplied.
 */
package com.garrimex.mobile.feature.finance

data class FinanceRowRenderContract(
    val title: String,
    val detail: String,
    val meta: String? = null,
    val chip: String? = null,
)
