/*
 * Decodes a response body into a DistributionReview by forwarding the string unchanged to
 * DistributionJson.decodeReview.
 */
package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.distribution.DistributionJson
import com.garrimex.mobile.feature.distribution.DistributionReview

internal class LoadReviewDecoder(private val receiver: DistributionJson) : (String) -> DistributionReview {
    override fun invoke(body: String): DistributionReview = receiver.decodeReview(body)
}
