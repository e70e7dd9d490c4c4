/*
 * Decodes a response body into a list of DestinationOption values by delegating to
 * DistributionJson.decodeDestinations.
 */
package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.distribution.DestinationOption
import com.garrimex.mobile.feature.distribution.DistributionJson

internal class ListDestinationsDecoder(private val receiver: DistributionJson) : (String) -> List<DestinationOption> {
    override fun invoke(body: String): List<DestinationOption> = receiver.decodeDestinations(body)
}
