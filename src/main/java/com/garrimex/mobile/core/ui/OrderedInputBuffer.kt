/*
 * Keeps typed text in Compose state while model echoes arrive with revision numbers. Each edit
 * raises the submitted count. reconcile drops stale revisions and replaces the text only once the
 * model has caught up: after two edits from 0, revision 1 is accepted but leaves the text
 * unchanged.
 */
package com.garrimex.mobile.core.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Versioned raw input that never applies a late projection while newer text is pending. */
class OrderedInputBuffer(
    initial: String,
    initialRevision: Long = 0,
) {
    var value: String by mutableStateOf(initial)
        private set
    private var acceptedRevision = initialRevision
    private var submittedRevision = initialRevision

    fun edit(value: String) {
        this.value = value
        submittedRevision += 1
    }

    fun reconcile(model: String, revision: Long) {
        if (revision <= acceptedRevision) return
        acceptedRevision = revision
        if (revision >= submittedRevision) {
            submittedRevision = revision
            value = model
        }
    }
}
