package com.garrimex.mobile.core.network

import com.garrimex.mobile.core.model.Dashboard
import com.garrimex.mobile.core.model.DashboardDto
import com.garrimex.mobile.core.model.toDomain

/**
 * Singleton usable wherever a (DashboardDto) -> Dashboard function is expected.
 */
internal object DashboardMapper : (DashboardDto) -> Dashboard {
    override fun invoke(dto: DashboardDto): Dashboard = dto.toDomain()
}
