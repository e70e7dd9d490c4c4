package com.garrimex.mobile.feature.account

/** Pages within the account security section. */
sealed interface SecurityPage {
    data object Hub : SecurityPage
    data object Password : SecurityPage
    data object Google : SecurityPage
    /**
     * Equality goes by id, so pages for one session compare equal.
     */
    data class Session(val id: String) : SecurityPage
}
