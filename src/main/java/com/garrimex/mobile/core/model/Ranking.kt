package com.garrimex.mobile.core.model

import com.garrimex.mobile.feature.companion.SecureUrl

/**
 * Revenue may be null; the last two fields default to null, so callers can omit them.
 */
data class Ranking(
    val id: String,
    val name: String,
    /** Secondary line shown for the row; null when there is none. */
    val meta: String?,
    val revenue: Money?,
    /** The release `publicId` that attributed the revenue; null when unknown. */
    val releasePublicId: String? = null,
    /** Artwork of the row, already secured for direct display; null = no art. */
    val artwork: SecureUrl? = null,
)
