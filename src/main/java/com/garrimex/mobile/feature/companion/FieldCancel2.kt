/*
 * Wraps a cancelFieldEdit call in a function object with no parameters, usable anywhere a () ->
 * Unit is expected.
 */
package com.garrimex.mobile.feature.companion

private class FieldCancel2(
    private val form: ProfileForm,
    private val onFieldChanged: (ProfileField, String) -> Unit,
    private val field: ProfileField,
    private val ui: ProfileEditorUi,
    private val onEditorUiChanged: (ProfileEditorUi) -> Unit,
) : (() -> Unit) {
    /**
     * Each call reuses the same captured values, so repeated invocations pass identical arguments.
     */
    override fun invoke() {
        cancelFieldEdit(form, onFieldChanged, field, ui, onEditorUiChanged)
    }
}
