/*
 * Turns one decoded takedown-history record into the app's TakedownHistoryItem. The JSON uses
 * snake_case keys, mapped to shorter property names by SerialName. domain() copies most fields
 * unchanged but adjusts two: artwork and canCancel.
 */
package com.garrimex.mobile.feature.companion

import kotlin.time.Clock
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Properties with a null default may be absent from the JSON. The others, such as status,
 * can_cancel and platforms, have no default and must be present for decoding to succeed.
 */
@Serializable
internal data class HistoryDto(
    val id: String,
    val source: String,
    @SerialName("release_public_id") val releaseId: String,
    val title: String,
    val artwork: SignedViewUrl? = null,
    val status: String,
    @SerialName("selection_scope") val selectionScope: String,
    @SerialName("selected_platform_count") val selectedCount: Int,
    @SerialName("live_platform_count") val liveCount: Int? = null,
    @SerialName("requested_at") val requestedAt: String? = null,
    @SerialName("reviewed_at") val reviewedAt: String? = null,
    @SerialName("completed_on") val completedOn: String? = null,
    @SerialName("cancelled_at") val cancelledAt: String? = null,
    @SerialName("can_cancel") val canCancel: Boolean,
    @SerialName("cancellation_unavailable_reason") val cancellationReason: String? = null,
    val platforms: List<TakedownDelivery>,
) {
    /**
     * The artwork conversion reads Clock.System.now() at the moment domain() is called, so the
     * result depends on when mapping happens. Cancellation is allowed only when the server sends
     * can_cancel true and source is exactly "submission"; true with any other source gives false.
     */
    fun domain() = TakedownHistoryItem(
        id = id,
        source = source,
        releaseId = releaseId,
        title = title,
        artwork = artwork?.toDomain(Clock.System.now(), UrlPurpose.ReleaseArtwork),
        status = status,
        selectionScope = selectionScope,
        selectedCount = selectedCount,
        liveCount = liveCount,
        requestedAt = requestedAt,
        reviewedAt = reviewedAt,
        completedOn = completedOn,
        cancelledAt = cancelledAt,
        canCancel = canCancel && source == "submission",
        cancellationReason = cancellationReason,
        platforms = platforms,
    )
}
