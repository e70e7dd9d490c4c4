/*
 * Adapts the review component's openConfirmation call into a no-argument function value for
 * callers.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.feature.distribution.FinalReviewComponent

internal class OpenConfirmationAction(
    private val reviewComponent: FinalReviewComponent,
) : () -> Unit {
    override fun invoke() {
        reviewComponent.openConfirmation()
    }
}
