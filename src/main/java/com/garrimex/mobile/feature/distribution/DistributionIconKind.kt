/*
 * Enumerates the icon kinds used across the distribution feature.
 */
package com.garrimex.mobile.feature.distribution

internal enum class DistributionIconKind {
    Back, Crop, Check, Down, Right, Arrow, Rotate, Move, Pinch, ZoomOut, ZoomIn
}
