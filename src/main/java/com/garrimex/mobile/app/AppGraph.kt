/*
 * Bundles the app's shared repositories and screen models with the coroutine scope and HTTP client
 * they run on, and shuts both down on close. Distribution components made here share that scope,
 * so closing the graph also cancels their work.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.feature.companion.CompanionScreenModel
import com.garrimex.mobile.feature.distribution.DistributionComponent
import com.garrimex.mobile.feature.distribution.DistributionRepository
import com.garrimex.mobile.feature.distribution.FinalReviewSubmissionGateway
import com.garrimex.mobile.feature.finance.FinanceRepository
import com.garrimex.mobile.feature.growth.GrowthSupportRepository
import com.garrimex.mobile.feature.push.PushOperations

import io.ktor.client.HttpClient

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

internal class AppGraph(
    val rootComponent: RootComponent,
    val companionScreenModel: CompanionScreenModel,
    val distributionRepository: DistributionRepository,
    val finalReviewSubmissionGateway: FinalReviewSubmissionGateway,
    val growthSupportRepository: GrowthSupportRepository,
    val financeRepository: FinanceRepository,
    val pushOperations: PushOperations,
    private val scope: CoroutineScope,
    private val client: HttpClient,
) {
    private var closed = false

    fun close() {
        // A repeated call returns here, so the scope is cancelled and the client closed at most
        // once.
        if (closed) return
        closed = true
        scope.cancel()
        client.close()
    }

    /**
     * Each call builds a fresh component for the given draft; nothing is cached.
     */
    fun distributionComponent(draftId: String): DistributionComponent = DistributionComponent(scope, distributionRepository, draftId)
}
