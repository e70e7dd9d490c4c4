/*
 * Parses a response body into a DistributionPage of DistributionTakedown items through
 * DistributionJson.decodeTakedowns, the same call CreateTakedownDecoder uses.
 */
package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.distribution.DistributionJson
import com.garrimex.mobile.feature.distribution.DistributionPage
import com.garrimex.mobile.feature.distribution.DistributionTakedown

internal class ListTakedownsDecoder(private val receiver: DistributionJson) : (String) -> DistributionPage<DistributionTakedown> {
    override fun invoke(body: String): DistributionPage<DistributionTakedown> = receiver.decodeTakedowns(body)
}
