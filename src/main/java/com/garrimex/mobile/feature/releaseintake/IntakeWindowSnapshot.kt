/*
 * Window size in dp, plus a foldable flag and an optional hinge.
 */
package com.garrimex.mobile.feature.releaseintake

data class IntakeWindowSnapshot(
    val widthDp: Float,
    val heightDp: Float,
    val isFoldable: Boolean = false,
    val hinge: IntakeHinge? = null,
)
