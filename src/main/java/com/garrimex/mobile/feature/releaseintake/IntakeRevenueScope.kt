/*
 * Names the two revenue scopes, written as "shared" and "per_track" when serialized.
 */
package com.garrimex.mobile.feature.releaseintake

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class IntakeRevenueScope {
    @SerialName("shared") Shared,
    @SerialName("per_track") PerTrack,
}
