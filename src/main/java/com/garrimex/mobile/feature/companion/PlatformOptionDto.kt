/*
 * Decodes a platform option from JSON with snake_case keys and maps it to a
 * TakedownPlatformOption, converting any logo URL against the current time.
 */
package com.garrimex.mobile.feature.companion

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.time.Clock

/**
 * The unavailable_reason and logo keys may be missing from the payload and then default to null.
 */
@Serializable
internal data class PlatformOptionDto(
    @SerialName("platform_id") val id: String,
    val name: String,
    @SerialName("release_row_ids") val releaseRowIds: List<String>,
    val available: Boolean,
    @SerialName("unavailable_reason") val unavailableReason: String? = null,
    val logo: SignedViewUrl? = null,
) {
    /**
     * Reads the system clock on each call, so the logo conversion depends on when domain() runs; a
     * null logo stays null.
     */
    fun domain() = TakedownPlatformOption(id, name, releaseRowIds, available, unavailableReason, logo?.toDomain(Clock.System.now(), UrlPurpose.PlatformArtwork))
}
