/*
 * Zero-argument callback that passes its captured string key and editor state to cancelSocialEdit.
 */
package com.garrimex.mobile.feature.companion

private class SocialCancel1(
    private val form: ProfileForm,
    private val onSocialChanged: (String, String) -> Unit,
    private val key: String,
    private val ui: ProfileEditorUi,
    private val onEditorUiChanged: (ProfileEditorUi) -> Unit,
) : (() -> Unit) {
    /**
     * Uses the ui captured at construction, so later editor changes are not seen.
     */
    override fun invoke() {
        cancelSocialEdit(form, onSocialChanged, key, ui, onEditorUiChanged)
    }
}
