package com.garrimex.mobile.feature.releaseintake

import kotlinx.serialization.Serializable

@Serializable
data class IntakeTerms(
    val version: String,
    val locales: Map<String, Map<String, List<IntakeTerm>>>,
) {
    /** Terminos requeridos para una locale y un alcance de reach. */
    fun required(locale: String, reach: IntakeReach): List<IntakeTerm> {
        // Every reach other than All reads the "local" bucket.
        val bucket = if (reach == IntakeReach.All) "all" else "local"
        // An unknown locale or missing bucket yields an empty list.
        return locales[locale]?.get(bucket).orEmpty()
    }
}
