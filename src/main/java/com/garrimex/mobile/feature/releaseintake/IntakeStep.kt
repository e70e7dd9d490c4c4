/*
 * Seven serializable intake steps; their ordinals follow declaration order from Supplier to
 * Review.
 */
package com.garrimex.mobile.feature.releaseintake

import kotlinx.serialization.Serializable

@Serializable
enum class IntakeStep {
    Supplier, Release, Tracks, Distribution, Revenue, Agreement, Review
}
