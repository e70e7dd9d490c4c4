/*
 * Plain value pairing a device class label with its count.
 */
package com.garrimex.mobile.feature.growth

data class DeviceCount(val deviceClass: String, val count: Int)
