/*
 * Works as a one-argument String function that passes each value on to the component's
 * updateTitle.
 */
package com.garrimex.mobile.feature.distribution

private class UpdateTitleFunction(
    private val component: DistributionComponent,
) : (String) -> Unit {
    override fun invoke(p1: String) {
        component.updateTitle(p1)
    }
}
