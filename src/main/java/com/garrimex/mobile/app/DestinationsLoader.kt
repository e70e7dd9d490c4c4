/*
 * Each call to start forwards one load request to the revenue destinations component.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.feature.distribution.RevenueDestinationsComponent

internal class DestinationsLoader(
    private val destinationsComponent: RevenueDestinationsComponent,
) {
    fun start() {
        destinationsComponent.load()
    }
}
