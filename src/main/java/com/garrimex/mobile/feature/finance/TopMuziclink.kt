/*
 * Holds one ranked entry with visit count, percentage and the period covered.
 */
package com.garrimex.mobile.feature.finance

data class TopMuziclink(
    val id: String,
    val title: String,
    val artist: String,
    val visitCount: Int,
    val percentage: Int,
    val rank: Int,
    val periodFrom: String,
    val periodTo: String,
)
