/*
 * Decodes one artist search result from snake_case JSON keys; selection() converts it into the
 * IntakeArtist that pick() adds to the draft.
 */
package com.garrimex.mobile.feature.releaseintake

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class IntakeArtistResult(
    @SerialName("public_id") val publicId: String,
    @SerialName("name_en") val nameEn: String,
    @SerialName("name_mm") val nameMm: String,
    @SerialName("is_owner") val isOwner: Boolean,
    @SerialName("release_count") val releaseCount: Int,
) {
    /**
     * Keeps only the id and both names, and always passes false as the fourth argument.
     */
    fun selection(): IntakeArtist = IntakeArtist(publicId, nameEn, nameMm, false)
}
