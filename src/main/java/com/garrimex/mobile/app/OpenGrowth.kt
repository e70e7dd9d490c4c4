/*
 * Function object that passes a GrowthRoute to RootComponent.openGrowth, usable wherever a
 * (GrowthRoute) -> Unit is expected.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.feature.growth.GrowthRoute

internal class OpenGrowth(
    private val root: RootComponent,
) : (GrowthRoute) -> Unit {
    override fun invoke(route: GrowthRoute) {
        root.openGrowth(route)
    }
}
