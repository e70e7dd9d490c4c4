/*
 * Decodes a response body into a DistributionUploadIntent by passing it unchanged to
 * DistributionJson.decodeUploadIntent.
 */
package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.distribution.DistributionJson
import com.garrimex.mobile.feature.distribution.DistributionUploadIntent

internal class CreateUploadIntentDecoder(private val receiver: DistributionJson) : (String) -> DistributionUploadIntent {
    override fun invoke(body: String): DistributionUploadIntent = receiver.decodeUploadIntent(body)
}
