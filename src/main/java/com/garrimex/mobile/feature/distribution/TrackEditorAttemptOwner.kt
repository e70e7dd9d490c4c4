/*
 * Tracks at most one in-flight attempt id per UploadPurpose. begin claims the slot, and complete
 * frees it only for the matching id. dispose blocks new attempts and callbacks for good, and
 * returns the ids still open.
 */
package com.garrimex.mobile.feature.distribution

class TrackEditorAttemptOwner(
) {
    private var disposed = false
    private val active = mutableMapOf<UploadPurpose, String>()

    fun begin(purpose: UploadPurpose, attemptId: String): Boolean {
        if (disposed || active.containsKey(purpose)) return false
        active[purpose] = attemptId
        return true
    }

    fun ifActive(purpose: UploadPurpose, attemptId: String, action: () -> Unit) {
        // Callbacks from replaced, cancelled or disposed attempts are dropped.
        if (!disposed && active[purpose] == attemptId) action()
    }

    fun complete(purpose: UploadPurpose, attemptId: String) {
        if (active[purpose] == attemptId) active.remove(purpose)
    }

    fun cancel(purpose: UploadPurpose): String? = active.remove(purpose)

    fun dispose(): Set<String> {
        disposed = true
        val attempts = active.values.toSet()
        active.clear()
        return attempts
    }
}
