/*
 * Holds an immutable snapshot of the profile editor: edited fields, per-field errors, save
 * progress, a pending avatar and the loaded profile that serves as the baseline for comparing
 * edits.
 */
package com.garrimex.mobile.feature.companion

data class ProfileForm(
  val displayName: String = "",
  val email: String = "",
  val password: String = "",
  val locale: String = "en",
  val socialLinks: Map<String, String> = emptyMap(),
  val errors: Map<String, String> = emptyMap(),
  val saving: Boolean = false,
  val message: String? = null,
  val nameMm: String = "",
  val biography: String = "",
  val biographyMm: String = "",
  val legalName: String = "",
  val phone: String = "",
  val address: String = "",
  val genreIds: List<String> = emptyList(),
  val original: Profile? = null,
  val discardConfirmation: Boolean = false,
  val avatar: ProfileAvatar? = null,
  val editorUi: ProfileEditorUi = ProfileEditorUi(),
) {
  // Edits differ from the loaded profile, or a new avatar is pending; false before a profile is loaded.
  val dirty: Boolean get() = original?.let {
    // Email, password, locale and legalName are not compared, so editing only those leaves dirty
    // false. Genre ids compare as ordered lists, so the same genres in another order count as a
    // change.
    displayName != it.displayName || nameMm != it.nameMm || biography != it.biography ||
      biographyMm != it.biographyMm || phone != it.phone || address != it.address ||
      genreIds != it.selectedGenres.map(ProfileGenre::id) || socialLinks != it.socialLinks || avatar != null
  } ?: false
}
