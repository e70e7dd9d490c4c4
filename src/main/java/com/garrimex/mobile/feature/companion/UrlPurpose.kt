/*
 * Names four kinds of URL use: three artwork kinds and approved attachments.
 */
package com.garrimex.mobile.feature.companion

enum class UrlPurpose {
    ReleaseArtwork,
    TrackArtwork,
    ApprovedAttachment,
    PlatformArtwork,
}
