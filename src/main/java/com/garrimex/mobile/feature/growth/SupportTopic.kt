/*
 * Lists the support topics a user can choose, each pairing display text with a category string and
 * a route label.
 */
package com.garrimex.mobile.feature.growth

enum class SupportTopic(
    val label: String,
    val description: String,
    val category: String,
    val route: String,
) {
    /**
     * Categories repeat: two topics use release and two use royalties, so a category alone cannot
     * identify its topic.
     */
    ReleaseDelivery("Releases", "Delivery status or store availability", "release", "Support form"),
    TakedownProgress("Takedown progress", "Check a removal request", "release", "Support form"),
    WithdrawalStatus("Withdrawal status", "Payout timing or statement", "royalties", "Support form"),
    BankAccountChanges("Bank account changes", "Primary or secondary bank details", "royalties", "Email support"),
    SignInSecurity("Sign-in and security", "Recovery or suspicious activity", "account", "Security & account help"),
}
