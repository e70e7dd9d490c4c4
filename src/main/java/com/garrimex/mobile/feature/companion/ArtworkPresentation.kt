/*
 * Pairs an artwork URL with its crop shape; as a data class, two instances are equal when both
 * values match.
 */
package com.garrimex.mobile.feature.companion

data class ArtworkPresentation(val url: String, val crop: ArtworkCrop)
