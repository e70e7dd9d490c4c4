/*
 * Plain destination record holding an id, name, scope and selection flag.
 */
package com.garrimex.mobile.feature.distribution

data class DistributionDestination(
    val id: String,
    val name: String,
    val scope: String,
    val selected: Boolean,
)
