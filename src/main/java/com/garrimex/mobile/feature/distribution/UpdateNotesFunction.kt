/*
 * Works as a one-argument String function that passes each value on to the component's
 * updateNotes.
 */
package com.garrimex.mobile.feature.distribution

private class UpdateNotesFunction(
    private val component: DistributionComponent,
) : (String) -> Unit {
    override fun invoke(p1: String) {
        component.updateNotes(p1)
    }
}
