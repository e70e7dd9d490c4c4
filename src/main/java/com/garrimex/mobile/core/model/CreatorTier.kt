/*
 * The two creator tiers, which Creator holds in place of a string.
 */
package com.garrimex.mobile.core.model

enum class CreatorTier {
    MEMBER,
    PREMIUM,
}
