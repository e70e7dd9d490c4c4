/*
 * Adapts the review component's submission confirmation into a no-argument function value for
 * callers.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.feature.distribution.FinalReviewComponent

internal class ConfirmSubmissionAction(
    private val reviewComponent: FinalReviewComponent,
) : () -> Unit {
    override fun invoke() {
        reviewComponent.confirmSubmission()
    }
}
