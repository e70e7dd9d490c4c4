/*
 * A collector that wraps each companion navigation value in a CompanionNavigationRequested event
 * and sends it to the component's event queue, one event per emit.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.feature.companion.CompanionNavigation
import kotlinx.coroutines.flow.FlowCollector

internal class RootComponentNavigationCollector(
    private val component: RootComponent,
) : FlowCollector<CompanionNavigation> {
    override suspend fun emit(value: CompanionNavigation) {
        component.eventQueue.send(CompanionNavigationRequested(value))
    }
}
