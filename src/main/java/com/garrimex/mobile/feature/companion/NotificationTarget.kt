/*
 * Maps notification destinations to in-app URLs under the garrimex scheme. Fixed screens are
 * singleton objects with constant URLs, while per-item targets build their URL by appending their
 * id to a path.
 */
package com.garrimex.mobile.feature.companion

/** Navigation target of a notification, addressed by its in-app URL. */
sealed interface NotificationTarget {
    val url: String

    data object Withdraw : NotificationTarget {
        override val url = "garrimex://finance/withdraw"
    }

    data object Earnings : NotificationTarget {
        override val url = "garrimex://finance/earnings"
    }

    data object Takedowns : NotificationTarget {
        override val url = "garrimex://takedowns"
    }

    data class Report(val id: String) : NotificationTarget {
        override val url = "garrimex://finance/reports/$id"
    }

    data class Payout(val id: String) : NotificationTarget {
        override val url = "garrimex://finance/payouts/$id"
    }

    /**
     * Here the caller supplies the URL, and because it is a constructor property it counts in
     * equality, unlike the url declared in the body of the other data classes.
     */
    data class Companion(val event: CompanionEvent, override val url: String) : NotificationTarget

    data class Muziclink(val id: String) : NotificationTarget {
        override val url = "garrimex://muziclinks/$id"
    }

    data class Intake(val id: String) : NotificationTarget {
        override val url = "garrimex://intakes/$id"
    }
}
