/*
 * Holds the title, detail text and glyph string for one terms point card.
 */
package com.garrimex.mobile.feature.terms

data class ApprovedTermsPointCard(
    val title: String,
    val detail: String,
    val glyph: String,
)
