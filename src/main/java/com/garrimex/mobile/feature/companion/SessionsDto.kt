/*
 * Serializable wrapper whose items field carries a list of trusted device records.
 */
package com.garrimex.mobile.feature.companion

import kotlinx.serialization.Serializable

@Serializable
data class SessionsDto(
    val items: List<TrustedDeviceDto>,
)
