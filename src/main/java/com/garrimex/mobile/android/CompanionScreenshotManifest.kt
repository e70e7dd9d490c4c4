/*
 * Bundles screen ids, profile names, and redaction and accessibility-deferral flags into one
 * value.
 */
package com.garrimex.mobile.android

data class CompanionScreenshotManifest(
  val screenIds: List<String>,
  val profiles: List<String>,
  val redactionRequired: Boolean,
  val accessibilityDeferred: Boolean,
)
