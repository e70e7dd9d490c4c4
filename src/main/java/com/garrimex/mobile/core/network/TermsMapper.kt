package com.garrimex.mobile.core.network

import com.garrimex.mobile.core.model.Terms
import com.garrimex.mobile.core.model.TermsDto
import com.garrimex.mobile.core.model.toDomain

private object TermsMapper : (TermsDto) -> Terms {
    override fun invoke(value: TermsDto): Terms = value.toDomain()
}
