/*
 * Works as a one-argument String function that passes each value on to the component's
 * updatePrimaryArtistName.
 */
package com.garrimex.mobile.feature.distribution

private class UpdatePrimaryArtistNameFunction(
    private val component: DistributionComponent,
) : (String) -> Unit {
    override fun invoke(p1: String) {
        component.updatePrimaryArtistName(p1)
    }
}
