/*
 * A suspending block that ignores its coroutine scope and collects the companion model's
 * navigation flow into a navigation collector, suspending until that flow completes or is
 * cancelled.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.feature.companion.CompanionScreenModel
import kotlinx.coroutines.CoroutineScope

private class RootComponentNavigationCollect(
    private val model: CompanionScreenModel,
    private val component: RootComponent,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        model.navigation.collect(RootComponentNavigationCollector(component))
    }
}
