/*
 * Plain value pairing a label with a target string, carrying no serialization annotation.
 */
package com.garrimex.mobile.feature.growth

data class GrowthAction(val label: String, val target: String)
