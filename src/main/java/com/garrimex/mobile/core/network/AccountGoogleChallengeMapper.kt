package com.garrimex.mobile.core.network

import com.garrimex.mobile.core.model.GoogleChallengeDto
import com.garrimex.mobile.core.model.toDomain
import com.garrimex.mobile.feature.auth.GoogleChallenge

internal object AccountGoogleChallengeMapper : (GoogleChallengeDto) -> GoogleChallenge {
    override fun invoke(dto: GoogleChallengeDto): GoogleChallenge = dto.toDomain()
}
