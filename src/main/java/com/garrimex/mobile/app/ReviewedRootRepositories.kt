/*
 * Implements RootRepositories by forwarding each call, with its arguments unchanged, to one of
 * three repositories: auth for restore, sign-in, recovery, logout and clearing the local session;
 * terms for reading and accepting terms; and dashboard for the dashboard and rankings loads. It
 * keeps no state of its own and catches nothing, so anything those repositories throw reaches the
 * caller as is.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.core.model.Creator
import com.garrimex.mobile.core.model.Dashboard
import com.garrimex.mobile.core.model.Terms
import com.garrimex.mobile.feature.auth.AuthRepository
import com.garrimex.mobile.feature.dashboard.DashboardRepository
import com.garrimex.mobile.feature.dashboard.RankingQuery
import com.garrimex.mobile.feature.dashboard.RankingResult
import com.garrimex.mobile.feature.terms.TermsRepository

internal class ReviewedRootRepositories(
    private val auth: AuthRepository,
    private val terms: TermsRepository,
    private val dashboard: DashboardRepository,
) : RootRepositories {
    override suspend fun restore(): Creator? = auth.restore()
    override suspend fun signIn(email: String, password: String): Creator =
        auth.signIn(email, password)
    override suspend fun signInWithGoogle(): Creator? = auth.signInWithGoogle()
    /**
     * The block body discards any value auth.recoverPassword returns, so this override returns
     * Unit.
     */
    override suspend fun recoverPassword(email: String) {
        auth.recoverPassword(email)
    }
    override suspend fun logout() = auth.logout()
    override suspend fun clearLocalSession() = auth.clearLocalSession()
    override suspend fun currentTerms(): Terms = terms.current()
    override suspend fun acceptTerms(version: String): Terms = terms.accept(version)
    override suspend fun loadDashboard(): Dashboard = dashboard.load()
    override suspend fun loadRankings(query: RankingQuery): RankingResult = dashboard.rankings(query)
}
