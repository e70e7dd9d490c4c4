/*
 * Three split modes, serialized as single, default_five and custom; Single is IntakeSplit's
 * default.
 */
package com.garrimex.mobile.feature.releaseintake

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class IntakeSplitMode {
    @SerialName("single") Single,
    @SerialName("default_five") DefaultFive,
    @SerialName("custom") Custom,
}
