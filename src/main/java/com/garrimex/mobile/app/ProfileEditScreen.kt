/*
 * Lists the profile editors, each one keyed by a fixed string id.
 */
package com.garrimex.mobile.app

enum class ProfileEditScreen(val id: String) {
    PersonalArtist("personal_artist"),
    Contact("contact"),
    Social("social"),
    Locale("locale");

    companion object {
        /**
         * Matches the id exactly; an unknown id throws IllegalArgumentException.
         */
        fun fromId(id: String): ProfileEditScreen =
            entries.firstOrNull { it.id == id }
                ?: throw IllegalArgumentException("Unknown profile editor.")
    }
}
