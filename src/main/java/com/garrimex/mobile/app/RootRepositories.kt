/*
 * Declares suspending operations for terms, session, sign-in, dashboard and rankings. Only the
 * first six members are abstract. The rest have default bodies, so an implementation needs to
 * supply only those six.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.core.model.Creator
import com.garrimex.mobile.core.model.Dashboard
import com.garrimex.mobile.core.model.Terms
import com.garrimex.mobile.core.network.ApiFailure
import com.garrimex.mobile.core.network.AppError
import com.garrimex.mobile.feature.dashboard.RankingQuery
import com.garrimex.mobile.feature.dashboard.RankingResult

internal interface RootRepositories {
    suspend fun currentTerms(): Terms
    suspend fun restore(): Creator?
    suspend fun logout()
    suspend fun signIn(email: String, password: String): Creator
    suspend fun loadDashboard(): Dashboard
    suspend fun acceptTerms(version: String): Terms
    /**
     * Unless overridden, this call and the two below throw ApiFailure instead of returning.
     */
    suspend fun signInWithGoogle(): Creator? = throw ApiFailure(AppError.GoogleUnavailable)
    suspend fun recoverPassword(email: String): Unit = throw ApiFailure(AppError.Unexpected())
    suspend fun loadRankings(query: RankingQuery): RankingResult = throw ApiFailure(AppError.Unexpected())
    /**
     * By default, clearing the local session just runs logout.
     */
    suspend fun clearLocalSession() = logout()
}
