/*
 * Holds one ranking load: its result or error, request id and saved scroll position.
 */
package com.garrimex.mobile.feature.dashboard

import com.garrimex.mobile.core.network.AppError

data class RankingEntry(
    val result: RankingResult? = null,
    val requestId: Long? = null,
    val error: AppError? = null,
    val scrollIndex: Int = 0,
    val scrollOffset: Int = 0,
)
