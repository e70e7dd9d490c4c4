/*
 * Fixed field heights for wide and phone layouts, as plain integers.
 */
package com.garrimex.mobile.feature.releaseintake

internal object IntakeGeometry {
    const val wideFieldHeight = 42
    const val phoneFieldHeight = 52
}
