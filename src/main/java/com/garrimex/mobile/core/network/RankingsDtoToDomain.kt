/*
 * Exposes the rankings DTO conversion as a function value.
 */
package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.dashboard.RankingResult
import com.garrimex.mobile.feature.dashboard.RankingsDto

private object RankingsDtoToDomain : (RankingsDto) -> RankingResult { override fun invoke(dto: RankingsDto) = dto.toDomain() }
