/*
 * Holds pure editing steps for an immutable release intake draft, each returning a new draft or
 * the same instance when the edit is refused or changes nothing. Every step that changes content
 * ends with invalidateAgreement, so any edit clears accepted terms and signature and forces the
 * agreement to be redone. Revenue splits are kept per track client id, which the track and split
 * helpers create through a swappable id generator.
 */
package com.garrimex.mobile.feature.releaseintake

import kotlin.random.Random

// Random version-4 UUID in its canonical hyphenated form.
fun newIntakeId(): String {
    val bytes = Random.nextBytes(16)
    // Forces the high nibble of byte 6 to 4, the version field.
    bytes[6] = (bytes[6].toInt() and 0x0f or 0x40).toByte()
    // Forces the top two bits of byte 8 to binary 10, the RFC 4122 variant.
    bytes[8] = (bytes[8].toInt() and 0x3f or 0x80).toByte()
    val hex = bytes.joinToString("") { (it.toInt() and 0xff).toString(16).padStart(2, '0') }
    return hex.take(8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16) + "-" +
        hex.substring(16, 20) + "-" + hex.substring(20)
}

/**
 * Clears term ids, the all-accepted flag and the signature together, so no partial agreement
 * survives an edit.
 */
fun ReleaseIntakeDraft.invalidateAgreement(): ReleaseIntakeDraft = copy(
    agreement = agreement.copy(
        termIds = emptySet(),
        allTermsAccepted = false,
        signature = null,
    ),
)

fun ReleaseIntakeDraft.chooseReach(reach: IntakeReach): ReleaseIntakeDraft {
    // Reselecting the current reach returns the same draft and keeps the agreement.
    if (reach == distribution.reach) return this
    return copy(
        distribution = IntakeDistribution(reach, false, reach == IntakeReach.All),
    ).invalidateAgreement()
}

fun ReleaseIntakeDraft.chooseType(
    type: IntakeReleaseType,
    confirmedRemoval: Boolean = false,
    nextId: () -> String = ::newIntakeId,
): ReleaseIntakeDraft {
    if (type == releaseType) return this
    // Shrinking below the current track count needs explicit confirmation; without it the draft is
    // returned unchanged, e.g. 5 tracks into a type whose maximum is 1.
    if (tracks.size > type.maximum && !confirmedRemoval) return this
    // Keeps the first tracks in order, then pads with blank tracks up to the type's minimum; a
    // padded Single track takes the release title.
    val retainedTracks = tracks.take(type.maximum).toMutableList()
    while (retainedTracks.size < type.minimum) {
        retainedTracks += IntakeTrack(
            clientId = nextId(),
            title = if (type == IntakeReleaseType.Single) releaseTitle else "",
        )
    }
    // Single forces Shared scope with no per-track splits; other types drop splits of removed
    // tracks and, under PerTrack, seed a DefaultFive split for each track that lacks one.
    val revenue = if (type == IntakeReleaseType.Single) {
        this.revenue.copy(scope = IntakeRevenueScope.Shared, trackSplits = emptyMap())
    } else {
        this.revenue.copy(
            trackSplits = this.revenue.trackSplits.filterKeys { key -> retainedTracks.any { it.clientId == key } } +
                if (this.revenue.scope == IntakeRevenueScope.PerTrack) {
                    retainedTracks
                        .filterNot { this.revenue.trackSplits.containsKey(it.clientId) }
                        .associate { it.clientId to intakeSplitFromTrack(it, IntakeSplitMode.DefaultFive, nextId) }
                } else {
                    emptyMap()
                },
        )
    }
    return copy(releaseType = type, tracks = retainedTracks, revenue = revenue).invalidateAgreement()
}

fun ReleaseIntakeDraft.usePrimaryArtists(trackId: String): ReleaseIntakeDraft {
    // Two primary artists become one string such as "A, B"; an unknown track id leaves tracks as
    // they are but still clears the agreement.
    val primary = primaryArtists.joinToString(", ") { it.nameEn }
    return copy(
        tracks = tracks.map { track ->
            if (track.clientId == trackId) track.copy(artist = primary) else track
        },
    ).invalidateAgreement()
}

fun ReleaseIntakeDraft.chooseRevenueScope(scope: IntakeRevenueScope): ReleaseIntakeDraft {
    if (scope == revenue.scope) return this
    // PerTrack is refused for a Single release.
    if (scope == IntakeRevenueScope.PerTrack && releaseType == IntakeReleaseType.Single) return this
    val trackSplits = when (scope) {
        // Switching to PerTrack replaces any existing splits with a fresh DefaultFive split per
        // track; other scopes clear them.
        IntakeRevenueScope.PerTrack -> tracks.associate {
            it.clientId to intakeSplitFromTrack(it, IntakeSplitMode.DefaultFive)
        }
        else -> emptyMap()
    }
    return copy(revenue = revenue.copy(scope = scope, trackSplits = trackSplits)).invalidateAgreement()
}

fun ReleaseIntakeDraft.copySplitToAllTracks(sourceTrackId: String): ReleaseIntakeDraft {
    val source = revenue.trackSplits[sourceTrackId] ?: return this
    // Only a source split with no validation errors is copied.
    if (validateIntakeSplit(source).isNotEmpty()) return this
    return copy(
        revenue = revenue.copy(
            trackSplits = tracks.associate { track ->
                track.clientId to source.copy(
                    recipients = source.recipients.toList(),
                )
            },
        ),
    ).invalidateAgreement()
}

fun ReleaseIntakeDraft.copySplitToTrack(
    sourceTrackId: String,
    targetTrackId: String,
): ReleaseIntakeDraft {
    val source = revenue.trackSplits[sourceTrackId] ?: return this
    // Copying onto itself or onto a track not in the draft is a no-op.
    if (sourceTrackId == targetTrackId || tracks.none { it.clientId == targetTrackId }) return this
    if (validateIntakeSplit(source).isNotEmpty()) return this
    return copy(
        revenue = revenue.copy(
            trackSplits = revenue.trackSplits + (
                targetTrackId to source.copy(recipients = source.recipients.toList())
            ),
        ),
    ).invalidateAgreement()
}

fun intakeSplitFromTrack(
    track: IntakeTrack,
    mode: IntakeSplitMode,
    nextId: () -> String = ::newIntakeId,
): IntakeSplit {
    val split = intakeFixedSplit(mode, nextId)
    val source = when (mode) {
        IntakeSplitMode.DefaultFive -> listOf(
            track.artist to "Vocalist",
            track.composer to "Composer",
            track.recordLabel to "Record Label",
            track.musicProducer to "Music Producer",
            track.studio to "Studio",
        )
        IntakeSplitMode.Single -> listOf(track.artist to "Vocalist")
        IntakeSplitMode.Custom -> return split
    }
    // Fills names and roles by position; the role list has as many entries as the mode's fixed
    // shares.
    val copied = split.recipients.mapIndexed { index, recipient ->
        recipient.copy(name = source[index].first, role = source[index].second)
    }
    return split.copy(recipients = copied)
}

fun intakeFixedSplit(
    mode: IntakeSplitMode,
    nextId: () -> String = ::newIntakeId,
): IntakeSplit {
    val percentages = when (mode) {
        // Shares are strings and sum to 100: 25+25+25+15+10.
        IntakeSplitMode.DefaultFive -> listOf("25", "25", "25", "15", "10")
        IntakeSplitMode.Single -> listOf("100")
        // Custom starts with two recipients whose shares are blank.
        IntakeSplitMode.Custom -> listOf("", "")
    }
    return IntakeSplit(
        mode = mode,
        recipients = percentages.map { IntakeRecipient(clientId = nextId(), share = it) },
    )
}
