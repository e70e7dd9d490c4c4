/*
 * Names which profile field onFieldChanged calls and contactField refer to.
 */
package com.garrimex.mobile.feature.companion

enum class ProfileField {
    NameMm,
    Biography,
    BiographyMm,
    Phone,
    Address,
}
