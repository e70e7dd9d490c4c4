/*
 * Defines the closed set of effects as a sealed interface, so a `when` over RootEffect can cover
 * every variant. Every variant exposes an id and an epoch. Most variants take both as constructor
 * fields, while LoadRankings derives its id from its request.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.feature.dashboard.RankingRequest

internal sealed interface RootEffect {
    val id: Long
    val epoch: Long

    data class Restore(
        override val id: Long,
        override val epoch: Long,
    ) : RootEffect

    data class LoadTerms(
        override val id: Long,
        override val epoch: Long,
    ) : RootEffect

    data class LoadDashboard(
        override val id: Long,
        override val epoch: Long,
    ) : RootEffect

    data class LoadRankings(
        val request: RankingRequest,
        override val epoch: Long,
    ) : RootEffect {
        /**
         * The id is read from the request on each access, so it always equals request.id and
         * cannot drift from it.
         */
        override val id: Long
            get() = request.id
    }

    data class AcceptTerms(
        override val id: Long,
        override val epoch: Long,
        val version: String,
    ) : RootEffect

    data class SignIn(
        override val id: Long,
        override val epoch: Long,
        val email: String,
        val password: String,
    ) : RootEffect

    data class GoogleSignIn(
        override val id: Long,
        override val epoch: Long,
    ) : RootEffect

    data class Recovery(
        override val id: Long,
        override val epoch: Long,
        val email: String,
    ) : RootEffect

    data class Logout(
        override val id: Long,
        override val epoch: Long,
    ) : RootEffect
}
