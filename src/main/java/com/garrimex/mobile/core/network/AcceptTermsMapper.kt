package com.garrimex.mobile.core.network

import com.garrimex.mobile.core.model.Terms
import com.garrimex.mobile.core.model.TermsDto
import com.garrimex.mobile.core.model.toDomain

internal object AcceptTermsMapper : (TermsDto) -> Terms {
    override fun invoke(dto: TermsDto): Terms = dto.toDomain()
}
