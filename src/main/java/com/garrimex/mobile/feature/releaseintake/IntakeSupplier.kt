/*
 * Supplier record holding only a name, serializable through kotlinx.serialization.
 */
package com.garrimex.mobile.feature.releaseintake

import kotlinx.serialization.Serializable

@Serializable
data class IntakeSupplier(
    val name: String,
)
