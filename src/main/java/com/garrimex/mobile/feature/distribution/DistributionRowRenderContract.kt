/*
 * Display text for one row; meta and chip default to null when omitted.
 */
package com.garrimex.mobile.feature.distribution

data class DistributionRowRenderContract(
    val title: String,
    val detail: String,
    val meta: String? = null,
    val chip: String? = null,
)
