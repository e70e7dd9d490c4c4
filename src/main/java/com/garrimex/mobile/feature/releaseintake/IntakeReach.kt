/*
 * Two-value enum serialized as the strings all and local rather than its constant names.
 */
package com.garrimex.mobile.feature.releaseintake

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable enum class IntakeReach { @SerialName("all") All, @SerialName("local") Local }
