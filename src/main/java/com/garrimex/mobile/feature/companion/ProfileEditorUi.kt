/*
 * Immutable profile-editor UI state; every property defaults to false, empty or null, so
 * ProfileEditorUi() yields a blank state.
 */
package com.garrimex.mobile.feature.companion

data class ProfileEditorUi(
    val genresOpen: Boolean = false,
    val genreQuery: String = "",
    val bioMyanmar: Boolean = false,
    val contactField: ProfileField? = null,
    val socialField: String? = null,
    val openingValue: String = "",
    val openingGenreIds: List<String> = emptyList(),
    val socialRemoveConfirmation: Boolean = false,
)
