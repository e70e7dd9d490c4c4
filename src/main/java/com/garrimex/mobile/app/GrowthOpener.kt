/*
 * Callback that hands each GrowthRoute it receives to RootComponent.openGrowth, unchanged.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.feature.growth.GrowthRoute

private class GrowthOpener(
    private val root: RootComponent,
) : (GrowthRoute) -> Unit {
    override fun invoke(route: GrowthRoute) = root.openGrowth(route)
}
