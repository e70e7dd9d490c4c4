/*
 * Holds hinge bounds as four floats plus separating and half-opened flags.
 */
package com.garrimex.mobile.feature.releaseintake

data class IntakeHinge(
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float,
    val isSeparating: Boolean,
    val isHalfOpened: Boolean,
)
