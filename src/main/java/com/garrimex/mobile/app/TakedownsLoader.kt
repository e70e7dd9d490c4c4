package com.garrimex.mobile.app

import com.garrimex.mobile.feature.distribution.DistributionComponent

/** Loads takedowns for the distribution component. */
internal class TakedownsLoader(
    private val component: DistributionComponent,
) {
    /**
     * Every start() call reloads takedowns, even if they are already loaded.
     */
    fun start() {
        component.loadTakedowns()
    }
}
