package com.garrimex.mobile.app

import java.util.concurrent.CancellationException

/**
 * Runs one root effect and sends its completion event through the event queue.
 */
internal suspend fun RootComponent.runEffectJob(effect: RootEffect) {
    // Each completion event carries the effect's epoch, plus its id or, for rankings, its request,
    // tying the result to the effect that started it.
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
                repositories.logout()
            } catch (cancelled: CancellationException) {
                // Rethrown so a cancelled job ends without sending LogoutCompleted.
                throw cancelled
            } catch (ignored: Throwable) {
                // Any other failure is dropped, and the logout event carries no error.
                Unit
            }
            LogoutCompleted(effect.id, effect.epoch)
        }
    }
    // Sent only after the repository call has returned or its failure was captured.
    eventQueue.send(event)
}
