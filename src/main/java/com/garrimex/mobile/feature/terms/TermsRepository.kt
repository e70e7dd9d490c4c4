/*
 * Fetches the current terms and submits acceptance, running each API call inside the coordinator's
 * authorized block.
 */
package com.garrimex.mobile.feature.terms

import com.garrimex.mobile.core.auth.AuthCoordinator
import com.garrimex.mobile.core.model.Terms
import com.garrimex.mobile.core.network.MobileApiService

class TermsRepository(
    private val api: MobileApiService,
    private val coordinator: AuthCoordinator,
) {
    suspend fun current() = coordinator.authorized(api::terms)
    /**
     * The value that authorized supplies is passed first, followed by the accepted version string.
     */
    suspend fun accept(version: String) = coordinator.authorized { api.acceptTerms(it, version) }
}
