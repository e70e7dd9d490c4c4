/*
 * Renders a release's detail view: a control card that receives the track and music-link
 * callbacks, followed by a no-tracks notice when tracks is empty; the header chrome is derived
 * from the status alone.
 */
package com.garrimex.mobile.feature.companion

import androidx.compose.runtime.Composable

/**
 * The subtitle puts the status's enum constant name in front of the fixed text.
 */
fun releaseDetailChrome(status: ReleaseStatus): ReleaseDetailChrome = ReleaseDetailChrome(
    title = "Release details",
    subtitle = "${status.name} · Read-only release status and rights",
    actions = listOf(ReleaseDetailAction.Back),
)

@Composable
fun ReleaseDetailScreen(
    release: ReleaseDetail,
    workspaceName: String = "GARRIMEX",
    onBack: () -> Unit,
    onTrack: (TrackCard) -> Unit,
    onMusicLinks: () -> Unit = {},
) {
    StudioContentColumn {
        releaseDetailChrome(release.status)
        ReleaseControlCard(
            release = release,
            onTrack = onTrack,
            onMusicLinks = onMusicLinks,
        )
        if (release.tracks.isEmpty()) {
            StudioSectionTitle(
                title = "No tracks yet",
                subtitle = "This release has no track actions available.",
            )
        }
    }
}
