/*
 * Each start call forwards directly to the review component's load and adds no state or checks.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.feature.distribution.FinalReviewComponent

/** Loads the final review. */
internal class ReviewLoader(
    private val reviewComponent: FinalReviewComponent,
) {
    fun start() {
        reviewComponent.load()
    }
}
