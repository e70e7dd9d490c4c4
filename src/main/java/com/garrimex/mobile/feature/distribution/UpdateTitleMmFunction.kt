/*
 * Works as a one-argument String function that passes each value on to the component's
 * updateTitleMm.
 */
package com.garrimex.mobile.feature.distribution

private class UpdateTitleMmFunction(
    private val component: DistributionComponent,
) : (String) -> Unit {
    override fun invoke(p1: String) {
        component.updateTitleMm(p1)
    }
}
