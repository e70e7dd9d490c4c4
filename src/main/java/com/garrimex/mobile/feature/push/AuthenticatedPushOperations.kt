/*
 * Implements PushOperations against the mobile API. Each call runs inside coordinator.authorized,
 * which supplies the bearer token. Preference reads and writes go through the companion API, and
 * required unwraps their results, throwing ApiFailure on failure. Device registration and removal
 * are keyed by a public id derived from the installation id.
 */
package com.garrimex.mobile.feature.push

import com.garrimex.mobile.core.auth.AuthCoordinator
import com.garrimex.mobile.core.network.ApiFailure
import com.garrimex.mobile.core.network.AppError
import com.garrimex.mobile.core.network.MobileApiService
import com.garrimex.mobile.feature.companion.ChannelsUpdateDto
import com.garrimex.mobile.feature.companion.CompanionFailure
import com.garrimex.mobile.feature.companion.CompanionResult
import com.garrimex.mobile.feature.companion.PreferencesUpdateRequest

class AuthenticatedPushOperations(
    private val service: MobileApiService,
    private val coordinator: AuthCoordinator,
    installationId: String,
) : PushOperations {
    /**
     * The id is derived once per instance by dropping hyphens and adding a prefix, so an
     * installationId of "ab-12-cd" becomes "ins_ab12cd".
     */
    private val installationPublicId = "ins_${installationId.replace("-", "")}"

    override suspend fun enabled(): Boolean =
        coordinator.authorized { token ->
            val api = service.companion(token)
            // Only the push flag is returned; a failed read throws rather than defaulting to
            // false.
            api.preferences().required().push
        }

    override suspend fun setEnabled(value: Boolean) {
        coordinator.authorized { token ->
            val api = service.companion(token)
            // Current preferences are read first so the update resends the existing email setting
            // and changes only push.
            val current = api.preferences().required()
            api.updatePreferences(
                PreferencesUpdateRequest(
                    channels = ChannelsUpdateDto(push = value, email = current.email),
                ),
            ).required()
        }
    }

    /**
     * The device push token is the parameter, while the lambda's authToken is the session bearer
     * token; both are passed to registerPush.
     */
    override suspend fun register(token: String) {
        coordinator.authorized { authToken ->
            service.registerPush(installationPublicId, token, authToken)
        }
    }

    override suspend fun remove() {
        coordinator.authorized { token ->
            service.removePush(installationPublicId, token)
        }
    }
}

/**
 * Turns a companion API failure into an ApiFailure thrown out of the authorized block; failures other
 * than the three listed become AppError.Unexpected.
 */
private fun <T> CompanionResult<T>.required(): T = when (this) {
    is CompanionResult.Success -> value
    is CompanionResult.Failure -> throw ApiFailure(
        when (failure) {
            CompanionFailure.Unauthenticated -> AppError.SessionExpired
            CompanionFailure.TermsRequired -> AppError.TermsRequired
            CompanionFailure.Network -> AppError.Network()
            else -> AppError.Unexpected()
        },
    )
}
