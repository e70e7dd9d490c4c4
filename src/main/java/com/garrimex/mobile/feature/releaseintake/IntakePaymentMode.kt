/*
 * Payment modes, serialized as the lowercase names "existing" and "new" rather than their Kotlin
 * constant names.
 */
package com.garrimex.mobile.feature.releaseintake

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class IntakePaymentMode {
    @SerialName("existing")
    Existing,

    @SerialName("new")
    New,
}
