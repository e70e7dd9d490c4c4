/*
 * Lists the two crop shapes an artwork can be given, which ArtworkPresentation pairs with a URL.
 */
package com.garrimex.mobile.feature.companion

enum class ArtworkCrop { Square, Circle }
