package com.garrimex.mobile.core.network

import com.garrimex.mobile.core.model.GoogleChallengeDto
import com.garrimex.mobile.core.model.toDomain
import com.garrimex.mobile.feature.auth.GoogleChallenge

/**
 * Stateless singleton, so one shared instance can map every challenge DTO.
 */
private object GoogleChallengeMapper : (GoogleChallengeDto) -> GoogleChallenge {
    override fun invoke(dto: GoogleChallengeDto): GoogleChallenge = dto.toDomain()
}
