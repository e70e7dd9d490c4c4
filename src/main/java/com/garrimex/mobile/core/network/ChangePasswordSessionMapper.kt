package com.garrimex.mobile.core.network

import com.garrimex.mobile.core.model.AuthenticatedSession
import com.garrimex.mobile.core.model.SessionDto
import com.garrimex.mobile.core.model.toDomain

internal object ChangePasswordSessionMapper : (SessionDto) -> AuthenticatedSession {
    override fun invoke(dto: SessionDto): AuthenticatedSession = dto.toDomain()
}
