/*
 * Defines a closed set of profile actions, so a `when` over them can be exhaustive; only
 * ViewOnMelo and Unavailable carry data, a URL and a reason string.
 */
package com.garrimex.mobile.feature.companion

sealed interface ProfileAction {
    data object EditLocale: ProfileAction
    data object TeamAccess: ProfileAction
    data object EditSocial : ProfileAction
    data object Notifications : ProfileAction
    data object Messages : ProfileAction
    data object Contact : ProfileAction
    data object Support : ProfileAction
    data object Security : ProfileAction
    data object Terms : ProfileAction
    data object Privacy : ProfileAction
    data object TermsPrivacy : ProfileAction
    data object Preferences : ProfileAction
    data object EditPersonalArtist : ProfileAction
    data object ConnectedPlatforms : ProfileAction
    data object PlatformRates : ProfileAction
    data object Promotions : ProfileAction
    data object BankAccounts : ProfileAction
    data object Devices : ProfileAction
    data object Logout : ProfileAction
    /**
     * The URL is stored exactly as given, with no check on its form.
     */
    data class ViewOnMelo(val url: String): ProfileAction
    data class Unavailable(val reason: String): ProfileAction
}
