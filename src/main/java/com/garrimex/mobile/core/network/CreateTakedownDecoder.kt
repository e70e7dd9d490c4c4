/*
 * Parses a response body as a DistributionPage of DistributionTakedown items through
 * DistributionJson.decodeTakedowns.
 */
package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.distribution.DistributionJson
import com.garrimex.mobile.feature.distribution.DistributionPage
import com.garrimex.mobile.feature.distribution.DistributionTakedown

internal class CreateTakedownDecoder(private val receiver: DistributionJson) : (String) -> DistributionPage<DistributionTakedown> {
    /**
     * The result is a whole page of takedowns, not a single takedown.
     */
    override fun invoke(body: String): DistributionPage<DistributionTakedown> = receiver.decodeTakedowns(body)
}
