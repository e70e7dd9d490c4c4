package com.garrimex.mobile.feature.companion

/**
 * Cancels the edit of one profile field: the value captured when the editor opened
 * (ui.openingValue) is put back if it changed, and the field editor closes.
 */
internal fun cancelFieldEdit(
    form: ProfileForm,
    onFieldChanged: (ProfileField, String) -> Unit,
    field: ProfileField,
    ui: ProfileEditorUi,
    onEditorUiChanged: (ProfileEditorUi) -> Unit,
) {
    val current = when (field) {
        ProfileField.NameMm -> form.nameMm
        ProfileField.Biography -> form.biography
        ProfileField.BiographyMm -> form.biographyMm
        ProfileField.Phone -> form.phone
        ProfileField.Address -> form.address
    }
    if (current != ui.openingValue) onFieldChanged(field, ui.openingValue)
    onEditorUiChanged(ui.copy(contactField = null, openingValue = ""))
}

/**
 * Cancels the edit of one social link: the link captured when the editor opened is put back if it
 * changed, and the social editor and any removal confirmation close.
 */
internal fun cancelSocialEdit(
    form: ProfileForm,
    onSocialChanged: (String, String) -> Unit,
    key: String,
    ui: ProfileEditorUi,
    onEditorUiChanged: (ProfileEditorUi) -> Unit,
) {
    if (form.socialLinks[key].orEmpty() != ui.openingValue) onSocialChanged(key, ui.openingValue)
    onEditorUiChanged(ui.copy(socialField = null, openingValue = "", socialRemoveConfirmation = false))
}
