/*
 * One piece of legal text, flagged when it is a heading.
 */
package com.garrimex.mobile.feature.account

internal data class LegalDocumentBlock(
    val text: String,
    val heading: Boolean = false,
)
