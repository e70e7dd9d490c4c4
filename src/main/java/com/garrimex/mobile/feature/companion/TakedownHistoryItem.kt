package com.garrimex.mobile.feature.companion

/** Uma linha do histórico de remoções. */
data class TakedownHistoryItem(
    val id: String,
    val source: String,
    val releaseId: String,
    val title: String,
    val artwork: SecureUrl?,
    val status: String,
    val selectionScope: String,
    val selectedCount: Int,
    val liveCount: Int?,
    val requestedAt: String?,
    val reviewedAt: String?,
    val completedOn: String?,
    val cancelledAt: String?,
    val canCancel: Boolean,
    val cancellationReason: String?,
    val platforms: List<TakedownDelivery>,
)
