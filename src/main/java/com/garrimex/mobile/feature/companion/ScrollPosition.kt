/*
 * Pairs an item index with an offset to record a scroll position.
 */
package com.garrimex.mobile.feature.companion

data class ScrollPosition(
    val index: Int,
    val offset: Int,
)
