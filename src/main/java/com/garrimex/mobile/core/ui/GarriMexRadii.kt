/*
 * Corner radii: both card kinds share the panel radius, while sheets use 30dp.
 */
package com.garrimex.mobile.core.ui

import androidx.compose.ui.unit.dp

object GarriMexRadii {
    val card = StudioPrimitiveSpec.panelRadius
    val prominentCard = StudioPrimitiveSpec.panelRadius
    val sheet = 30.dp
}
