/*
 * Creator profile holding locale and tier as enums, not raw strings.
 */
package com.garrimex.mobile.core.model

data class Creator(
    val id: String,
    val displayName: String,
    val email: String,
    val locale: CreatorLocale,
    val tier: CreatorTier,
    val termsRequired: Boolean,
)
