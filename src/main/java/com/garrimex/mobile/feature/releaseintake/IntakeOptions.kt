/*
 * Describes the release intake options payload for kotlinx.serialization, with its schema version,
 * supplier, profile, genre, platform and provider lists, hero, optional default bank and terms.
 */
package com.garrimex.mobile.feature.releaseintake

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only default_bank may be missing when decoding, and then it becomes null; every other property
 * has no default and must be present.
 */
@Serializable
data class IntakeOptions(
    @SerialName("schema_version") val schemaVersion: Int,
    val supplier: IntakeSupplier,
    val profile: IntakeProfile,
    val genres: List<IntakeGenre>,
    val platforms: List<IntakePlatform>,
    val hero: IntakeHero,
    val providers: List<IntakeProvider>,
    @SerialName("default_bank") val defaultBank: IntakeDefaultBank? = null,
    val terms: IntakeTerms,
)
