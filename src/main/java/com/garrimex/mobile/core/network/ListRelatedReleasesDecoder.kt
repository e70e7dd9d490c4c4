/*
 * Parses a response body into a DistributionPage of DistributionRelatedRelease items by forwarding
 * it to DistributionJson.decodeRelatedReleases, keeping no state of its own.
 */
package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.distribution.DistributionJson
import com.garrimex.mobile.feature.distribution.DistributionPage
import com.garrimex.mobile.feature.distribution.DistributionRelatedRelease

internal class ListRelatedReleasesDecoder(private val receiver: DistributionJson) : (String) -> DistributionPage<DistributionRelatedRelease> {
    override fun invoke(body: String): DistributionPage<DistributionRelatedRelease> = receiver.decodeRelatedReleases(body)
}
