/*
 * Works as a no-argument function that passes each call on to the component's reloadForCompare.
 */
package com.garrimex.mobile.feature.distribution

private class ReloadForCompareAction(
    private val component: DistributionComponent,
) : () -> Unit {
    override fun invoke() {
        component.reloadForCompare()
    }
}
