/*
 * Holds one JSON entry pairing a device class, read from the key device_class, with its count.
 */
package com.garrimex.mobile.feature.growth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class DeviceCountDto(
    @SerialName("device_class") val deviceClass: String,
    val count: Int,
)
