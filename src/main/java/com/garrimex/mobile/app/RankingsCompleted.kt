/*
 * Root event pairing a ranking request and its epoch with the Outcome of loading its
 * RankingResult.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.feature.dashboard.RankingRequest
import com.garrimex.mobile.feature.dashboard.RankingResult

internal data class RankingsCompleted(
    val request: RankingRequest,
    val epoch: Long,
    val outcome: Outcome<RankingResult>,
) : RootEvent
