/*
 * Holds the app's runtime graph for the view model's lifetime and exposes its root component,
 * repositories and platform helpers to the UI. Creating the view model starts the root component
 * straight away. The activity forwards resume, pause and destroy to the optional Google sign-in
 * provider, and resume also reconciles push state. Clearing the view model closes the runtime, and
 * the closed flag makes any later close call return at once.
 */
package com.garrimex.mobile.android

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garrimex.mobile.app.RootComponent
import com.garrimex.mobile.core.platform.MotionPreferences
import com.garrimex.mobile.feature.companion.ArtworkLoader
import com.garrimex.mobile.feature.distribution.DistributionComponent
import com.garrimex.mobile.feature.distribution.DistributionRepository
import com.garrimex.mobile.feature.finance.FinanceRepository
import com.garrimex.mobile.feature.growth.DeepLinkResolution
import com.garrimex.mobile.feature.growth.GrowthRoute
import com.garrimex.mobile.feature.growth.GrowthSupportDeepLinkResolver
import com.garrimex.mobile.feature.growth.GrowthSupportRepository

internal class AndroidAppViewModel(
    private val runtime: AndroidRuntime,
) : ViewModel() {
    val rootComponent: RootComponent = runtime.graph.rootComponent
    /**
     * Bound to viewModelScope, so its coroutines are cancelled when the view model is cleared.
     */
    val profileAvatarOperation: AndroidProfileAvatarOperation =
        AndroidProfileAvatarOperation(rootComponent, viewModelScope)
    val artworkLoader: ArtworkLoader = runtime.artworkLoader
    val motionPreferences: MotionPreferences = runtime.motionPreferences
    val growthSupportOperations: GrowthSupportRepository = runtime.graph.growthSupportRepository
    val financeRepository: FinanceRepository = runtime.graph.financeRepository
    val distributionRepository: DistributionRepository = runtime.graph.distributionRepository
    val pushManager: AndroidPushManager? = runtime.pushManager
    /**
     * Built here from the graph's growth repository rather than taken from the graph, so each view
     * model gets its own resolver.
     */
    val growthDeepLinkResolver = GrowthSupportDeepLinkResolver(
        runtime.graph.growthSupportRepository,
    )

    private var closed = false

    init {
        rootComponent.start()
    }

    fun onResume(activity: MainActivity) {
        runtime.googleSignInProvider?.onResume(activity)
        pushManager?.reconcile()
    }

    /**
     * Returns null when no sign-in provider is configured.
     */
    fun onPause(activity: MainActivity): Unit? =
        runtime.googleSignInProvider?.onPause(activity)

    fun onDestroy(activity: MainActivity): Unit? =
        runtime.googleSignInProvider?.onDestroy(activity)

    fun distributionComponent(draftId: String): DistributionComponent =
        runtime.graph.distributionComponent(draftId)

    fun openGrowth(resolution: DeepLinkResolution.Available) {
        rootComponent.openGrowthDeepLink(GrowthRoute.from(resolution))
    }

    fun close() {
        if (closed) return
        closed = true
        runtime.close()
    }

    override fun onCleared() = close()
}
