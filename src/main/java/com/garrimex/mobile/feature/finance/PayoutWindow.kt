/*
 * Lists payout windows, each paired with its string form on the wire.
 */
package com.garrimex.mobile.feature.finance

enum class PayoutWindow(val wireValue: String) {
    AllHistory("all_history"),
    SixMonths("six_months"),
    PaidHistory("paid"),
}
