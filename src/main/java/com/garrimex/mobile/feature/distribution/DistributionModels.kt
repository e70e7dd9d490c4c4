/*
 * Converts a distribution draft transfer object into the app's DistributionDraft model, copying
 * scalar fields and rebuilding nested setup, cover, track, destination and blocker objects.
 */
package com.garrimex.mobile.feature.distribution

/**
 * Null setup fields become empty strings, and the crop is built only when present. Each track's
 * flat rights list is grouped by layer in first-seen order, so layers A, B, A give two entries: A
 * with two collaborators and B with one.
 */
fun DistributionDraftDto.toModel(): DistributionDraft = DistributionDraft(
    id = id,
    revision = revision,
    status = status,
    editable = editable,
    setup = ReleaseSetupInput(setup.title.orEmpty(), setup.title_mm.orEmpty(), setup.primary_artist_name.orEmpty(), setup.notes.orEmpty()),
    cover = DistributionCover(cover.state, cover.assetId, cover.crop?.let { DistributionCrop(it.centerX, it.centerY, it.scale, it.rotation) }, cover.assetUrl),
    tracks = tracks.map { track ->
        DistributionTrack(track.id, track.position, track.title, track.masterState, track.karaokeState, track.rightsReady, track.rights.groupBy { it.layer }.map { (layer, rights) -> RightsLayerInput(layer, rights.map { RightsCollaboratorInput(it.displayName, it.creatorPublicId, it.percentage) }) })
    },
    rightsReady = rightsReady,
    selectedDestinations = selectedDestinations.map { DistributionDestination(it.id, it.name, it.scope, it.selected) },
    readinessBlockers = readinessBlockers.map { DistributionReadinessBlocker(it.code, it.screen, it.message) },
    latestReviewNote = latestReviewNote,
    updatedAt = updatedAt,
)
