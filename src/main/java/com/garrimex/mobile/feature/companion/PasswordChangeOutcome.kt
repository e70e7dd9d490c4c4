package com.garrimex.mobile.feature.companion

import com.garrimex.mobile.core.model.Creator

/**
 * Outcome of a password change: either the resulting [Creator] was installed, or the change was
 * superseded.
 */
sealed interface PasswordChangeOutcome {
    data class Installed(val creator: Creator) : PasswordChangeOutcome
    /**
     * Holds no creator; only Installed carries one back to the caller.
     */
    data object Superseded : PasswordChangeOutcome
}
