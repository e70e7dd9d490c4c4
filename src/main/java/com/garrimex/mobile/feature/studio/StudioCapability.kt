/*
 * Pairs a studio capability's title with its description.
 */
package com.garrimex.mobile.feature.studio

data class StudioCapability(val title: String, val description: String)
