/*
 * The lifecycle stages a release can be in, from Draft to Takedown.
 */
package com.garrimex.mobile.feature.companion

enum class ReleaseStatus { Draft, Review, Scheduled, Live, Takedown }
