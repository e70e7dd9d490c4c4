/*
 * Holds one promotion's detail as an immutable value; fields from availability onward have
 * defaults, so availability reads "unknown" and canShare and canEditStyle read false when omitted.
 */
package com.garrimex.mobile.feature.growth

data class PromotionDetail(
    val id: String,
    val title: String,
    val artist: String,
    val hero: RemoteArtwork?,
    val shareUrl: String,
    val analyticsAvailable: Boolean,
    val destinations: List<PromotionDestination>,
    val availability: String = "unknown",
    val canShare: Boolean = false,
    val releaseDate: String? = null,
    val releaseType: String? = null,
    val style: PromotionStyle? = null,
    val canEditStyle: Boolean = false,
    val allTimeClicks: PromotionAllTimeClicks = PromotionAllTimeClicks(),
)
