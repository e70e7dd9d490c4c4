/*
 * Implements StudioOperations by running each call inside auth.authorized and creating a studio
 * client from the session it supplies.
 */
package com.garrimex.mobile.feature.studio

import com.garrimex.mobile.core.auth.AuthCoordinator
import com.garrimex.mobile.core.network.MobileApiService

class AuthenticatedStudioOperations(
    private val api: MobileApiService,
    private val auth: AuthCoordinator,
) : StudioOperations {
    override suspend fun load(locale: String): StudioContent = auth.authorized { session -> api.studio(session).load(locale) }
    /**
     * Returns the Boolean from the studio client's setNotification call unchanged.
     */
    override suspend fun setNotification(enabled: Boolean): Boolean = auth.authorized { session ->
        api.studio(session).setNotification(enabled)
    }
}
