/*
 * The two creator locales, used as the type of Creator's locale field.
 */
package com.garrimex.mobile.core.model

enum class CreatorLocale {
    ENGLISH,
    MYANMAR,
}
