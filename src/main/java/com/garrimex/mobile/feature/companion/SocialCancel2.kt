/*
 * Function object with no parameters wrapping one cancelSocialEdit call for the social entry named
 * by key.
 */
package com.garrimex.mobile.feature.companion

private class SocialCancel2(
    private val form: ProfileForm,
    private val onSocialChanged: (String, String) -> Unit,
    private val key: String,
    private val ui: ProfileEditorUi,
    private val onEditorUiChanged: (ProfileEditorUi) -> Unit,
) : (() -> Unit) {
    /**
     * All five captured values are fixed, so every invocation sends the same arguments.
     */
    override fun invoke() {
        cancelSocialEdit(form, onSocialChanged, key, ui, onEditorUiChanged)
    }
}
