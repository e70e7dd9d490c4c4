package com.garrimex.mobile.core.network

import com.garrimex.mobile.core.model.AuthenticatedSession
import com.garrimex.mobile.core.model.SessionDto
import com.garrimex.mobile.core.model.toDomain

private object SessionRefreshMapper : (SessionDto) -> AuthenticatedSession {
    override fun invoke(value: SessionDto): AuthenticatedSession = value.toDomain()
}
