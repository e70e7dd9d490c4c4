package com.garrimex.mobile.core.network

import com.garrimex.mobile.core.model.Creator
import com.garrimex.mobile.core.model.CreatorDto
import com.garrimex.mobile.core.model.toDomain

private object CreatorDtoMapper : (CreatorDto) -> Creator {
    override fun invoke(dto: CreatorDto): Creator = dto.toDomain()
}
