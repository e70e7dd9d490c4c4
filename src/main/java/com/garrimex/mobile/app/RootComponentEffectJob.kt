/*
 * Turns a root effect into one completion event. The matching repository call runs, outcomeOf
 * wraps its outcome, and the event, tagged with the effect's epoch, goes onto the event queue. The
 * private extensions at the end unpack effect fields into repository arguments, so several
 * branches can pass plain function references.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.core.model.Creator
import com.garrimex.mobile.core.model.Dashboard
import com.garrimex.mobile.core.model.Terms
import com.garrimex.mobile.feature.dashboard.RankingRequest
import com.garrimex.mobile.feature.dashboard.RankingResult
import java.util.concurrent.CancellationException

/**
 * Runs one root effect and sends its completion event through the event queue.
 */
internal suspend fun RootComponent.runEffectJob(effect: RootEffect) {
    // Every branch copies the effect's epoch into its event. All but rankings also copy its id;
    // rankings carry the whole request in its place.
    val event = when (effect) {
        is RootEffect.Restore -> RestoreCompleted(
            effect.id,
            effect.epoch,
            outcomeOf(repositories::restore),
        )

        is RootEffect.Recovery -> RecoveryCompleted(
            effect.id,
            effect.epoch,
            outcomeOf { repositories.recover(effect) },
        )

        is RootEffect.GoogleSignIn -> GoogleSignInCompleted(
            effect.id,
            effect.epoch,
            outcomeOf(repositories::googleSignIn),
        )

        is RootEffect.SignIn -> SignInCompleted(
            effect.id,
            effect.epoch,
            outcomeOf { repositories.signIn(effect) },
        )

        is RootEffect.LoadTerms -> TermsCompleted(
            effect.id,
            effect.epoch,
            outcomeOf(repositories::terms),
        )

        is RootEffect.AcceptTerms -> AcceptCompleted(
            effect.id,
            effect.epoch,
            outcomeOf { repositories.acceptTerms(effect) },
        )

        is RootEffect.LoadDashboard -> DashboardCompleted(
            effect.id,
            effect.epoch,
            outcomeOf(repositories::dashboard),
        )

        is RootEffect.LoadRankings -> RankingsCompleted(
            effect.request,
            effect.epoch,
            outcomeOf { repositories.rankings(effect.request) },
        )

        is RootEffect.Logout -> {
            // A failed logout still completes; only cancellation propagates.
            try {
                // beforeLogout runs first. If it throws, repositories.logout is skipped, yet
                // LogoutCompleted is still built.
                beforeLogout()
                repositories.logout()
            } catch (cancelled: CancellationException) {
                // Rethrown so a cancelled job stops here and never sends LogoutCompleted.
                throw cancelled
            } catch (ignored: Throwable) {
                Unit
            }
            LogoutCompleted(effect.id, effect.epoch)
        }
    }
    // Runs only after the repository work returns, so each call sends at most one event, and only
    // when no exception escapes.
    eventQueue.send(event)
}

// The repository calls each effect makes, keyed by the effect that carries their arguments.
private suspend fun RootRepositories.recover(effect: RootEffect.Recovery) = recoverPassword(effect.email)

private suspend fun RootRepositories.googleSignIn(): Creator? = signInWithGoogle()

private suspend fun RootRepositories.signIn(effect: RootEffect.SignIn): Creator = signIn(effect.email, effect.password)

private suspend fun RootRepositories.terms(): Terms = currentTerms()

private suspend fun RootRepositories.acceptTerms(effect: RootEffect.AcceptTerms): Terms = acceptTerms(effect.version)

private suspend fun RootRepositories.dashboard(): Dashboard = loadDashboard()

/**
 * Only the request's query reaches the repository. The full request travels back in
 * RankingsCompleted.
 */
private suspend fun RootRepositories.rankings(request: RankingRequest): RankingResult = loadRankings(request.query)
