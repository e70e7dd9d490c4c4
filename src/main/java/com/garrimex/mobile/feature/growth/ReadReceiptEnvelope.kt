/*
 * Reads a read receipt from the JSON object's single data key.
 */
package com.garrimex.mobile.feature.growth

import kotlinx.serialization.Serializable

@Serializable
internal data class ReadReceiptEnvelope(val data: ReadReceiptDto)
