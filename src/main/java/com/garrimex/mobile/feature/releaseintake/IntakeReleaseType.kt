/*
 * Serializable release kinds, each fixing a minimum and maximum bound.
 */
package com.garrimex.mobile.feature.releaseintake

import kotlinx.serialization.Serializable

@Serializable
enum class IntakeReleaseType(val minimum: Int, val maximum: Int) {
    Single(1, 1),
    EP(2, 6),
    Album(7, 50),
}
