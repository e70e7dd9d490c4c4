/*
 * Zero-argument callback that hands its captured field-editing context to cancelFieldEdit.
 */
package com.garrimex.mobile.feature.companion

private class FieldCancel1(
    private val form: ProfileForm,
    private val onFieldChanged: (ProfileField, String) -> Unit,
    private val field: ProfileField,
    private val ui: ProfileEditorUi,
    private val onEditorUiChanged: (ProfileEditorUi) -> Unit,
) : (() -> Unit) {
    /**
     * The ui passed here is the snapshot taken at construction, not any later editor state.
     */
    override fun invoke() {
        cancelFieldEdit(form, onFieldChanged, field, ui, onEditorUiChanged)
    }
}
