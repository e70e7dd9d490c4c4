/*
 * Decodes a response body into a list of DistributionCollaborator entries by delegating to
 * DistributionJson.decodeCollaborators.
 */
package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.distribution.DistributionCollaborator
import com.garrimex.mobile.feature.distribution.DistributionJson

internal class SearchCollaboratorsDecoder(private val receiver: DistributionJson) : (String) -> List<DistributionCollaborator> {
    /**
     * Exceptions from the receiver are not caught here and reach the caller.
     */
    override fun invoke(body: String): List<DistributionCollaborator> = receiver.decodeCollaborators(body)
}
